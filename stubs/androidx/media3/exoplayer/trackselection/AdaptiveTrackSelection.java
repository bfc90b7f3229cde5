// Stand-in for media3's androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection (media3 is
// not served here): how a video selection switches quality with the bandwidth.
package androidx.media3.exoplayer.trackselection;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        /** The stand-in selects nothing adaptively, so the settings are taken and not kept. */
        public Factory(int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
                int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
        }
    }
}
