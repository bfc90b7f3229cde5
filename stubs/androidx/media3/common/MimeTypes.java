// Stand-in for media3's androidx.media3.common.MimeTypes (media3 is not served here).
package androidx.media3.common;

public final class MimeTypes {
    public static final String AUDIO_MPEG_L2 = "audio/mpeg-L2";
    public static final String AUDIO_E_AC3 = "audio/eac3";
    /** Dolby Atmos in E-AC-3; a plain E-AC-3 decoder plays its base layer. */
    public static final String AUDIO_E_AC3_JOC = "audio/eac3-joc";
    public static final String VIDEO_MPEG2 = "video/mpeg2";

    private MimeTypes() {
    }
}
