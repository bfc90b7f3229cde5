// Stand-in for media3's androidx.media3.common.text.Cue (media3 is not served here).
package androidx.media3.common.text;

/**
 * One piece of subtitle text to show.
 */
public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
