// Stand-in for media3's androidx.media3.common.AudioAttributes (media3 is not served here).
package androidx.media3.common;

/**
 * How the audio is meant to be played. The stand-in player outputs no audio, so DEFAULT carries
 * nothing.
 */
public final class AudioAttributes {
    public static final AudioAttributes DEFAULT = new AudioAttributes();

    private AudioAttributes() {
    }
}
