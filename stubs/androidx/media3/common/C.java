// Stand-in for media3's androidx.media3.common.C (media3 is not served here): the constants the app reads.
package androidx.media3.common;

import java.util.UUID;

public final class C {
    /** Content types that Util.inferContentType tells apart. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 4;

    /** Track types a renderer handles. */
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    /** An unknown time, e.g. the duration of a live stream. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** ISO 639-2 code for an undetermined language. */
    public static final String LANGUAGE_UNDETERMINED = "und";

    /** Widevine's DRM system id, edef8ba9-79d6-4ace-a3c8-27dcd51d21ed. */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {
    }
}
