// Stand-in for media3's androidx.media3.common.Timeline (media3 is not served here).
package androidx.media3.common;

/**
 * The periods of the current media. The stand-in player knows of no period structure, so a
 * prepared source is one period that starts with its window.
 */
public final class Timeline {
    public static final Timeline EMPTY = new Timeline(0);

    private final int periodCount;

    public Timeline(int periodCount) {
        this.periodCount = periodCount;
    }

    public boolean isEmpty() {
        return periodCount == 0;
    }

    /** Fills period with the period at periodIndex and returns it. */
    public Period getPeriod(int periodIndex, Period period) {
        if (periodIndex < 0 || periodIndex >= periodCount) {
            throw new IndexOutOfBoundsException("period " + periodIndex + " of " + periodCount);
        }
        period.positionInWindowMs = 0;
        return period;
    }

    public static final class Period {
        private long positionInWindowMs;

        /** Where the period starts relative to the start of its window. */
        public long getPositionInWindowMs() {
            return positionInWindowMs;
        }
    }
}
