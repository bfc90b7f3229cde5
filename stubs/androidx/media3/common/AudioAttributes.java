// Stand-in for media3's androidx.media3.common.AudioAttributes (media3 is not served here).
package androidx.media3.common;

/**
 * How the audio is meant to be played, in android.media.AudioAttributes terms. DEFAULT is media
 * usage with unknown content.
 */
public final class AudioAttributes {
    public static final AudioAttributes DEFAULT = new AudioAttributes(
            android.media.AudioAttributes.USAGE_MEDIA, android.media.AudioAttributes.CONTENT_TYPE_UNKNOWN);

    public final int usage;
    public final int contentType;

    private AudioAttributes(int usage, int contentType) {
        this.usage = usage;
        this.contentType = contentType;
    }
}
