// Stand-in for media3's androidx.media3.common.text.CueGroup (media3 is not served here).
package androidx.media3.common.text;

import com.google.common.collect.ImmutableList;

/**
 * The cues to show at one time.
 */
public final class CueGroup {
    public final ImmutableList<Cue> cues;

    public CueGroup(ImmutableList<Cue> cues) {
        this.cues = cues;
    }
}
