// Stand-in for media3's androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection (media3 is
// not served here): how a video selection switches quality with the bandwidth.
package androidx.media3.exoplayer.trackselection;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        /** Buffered media needed before quality may rise. */
        public final int minDurationForQualityIncreaseMs;
        /** Quality may drop only with less than this buffered. */
        public final int maxDurationForQualityDecreaseMs;
        /** Media kept after a switch to higher quality discards the rest. */
        public final int minDurationToRetainAfterDiscardMs;
        /** Share of the estimated bandwidth taken as usable. */
        public final float bandwidthFraction;

        public Factory(int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
                int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
            this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
            this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
            this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
            this.bandwidthFraction = bandwidthFraction;
        }
    }
}
