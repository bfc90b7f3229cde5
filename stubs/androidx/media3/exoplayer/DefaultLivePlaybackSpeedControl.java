// Stand-in for media3's androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl (media3 is not
// served here): the stand-in player plays at normal speed only, so the settings are taken and not
// kept.
package androidx.media3.exoplayer;

public final class DefaultLivePlaybackSpeedControl {
    private DefaultLivePlaybackSpeedControl() {
    }

    public static final class Builder {
        public Builder setFallbackMinPlaybackSpeed(float speed) {
            return this;
        }

        public Builder setFallbackMaxPlaybackSpeed(float speed) {
            return this;
        }

        public Builder setProportionalControlFactor(float factor) {
            return this;
        }

        public DefaultLivePlaybackSpeedControl build() {
            return new DefaultLivePlaybackSpeedControl();
        }
    }
}
