// Stand-in for media3's androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl (media3 is not
// served here): the fallback speed range and how strongly the speed is steered.
package androidx.media3.exoplayer;

public final class DefaultLivePlaybackSpeedControl {
    public final float fallbackMinPlaybackSpeed;
    public final float fallbackMaxPlaybackSpeed;
    public final float proportionalControlFactor;

    private DefaultLivePlaybackSpeedControl(Builder builder) {
        this.fallbackMinPlaybackSpeed = builder.fallbackMinPlaybackSpeed;
        this.fallbackMaxPlaybackSpeed = builder.fallbackMaxPlaybackSpeed;
        this.proportionalControlFactor = builder.proportionalControlFactor;
    }

    public static final class Builder {
        private float fallbackMinPlaybackSpeed = 1f;
        private float fallbackMaxPlaybackSpeed = 1f;
        private float proportionalControlFactor = 1f;

        public Builder setFallbackMinPlaybackSpeed(float speed) {
            this.fallbackMinPlaybackSpeed = speed;
            return this;
        }

        public Builder setFallbackMaxPlaybackSpeed(float speed) {
            this.fallbackMaxPlaybackSpeed = speed;
            return this;
        }

        public Builder setProportionalControlFactor(float factor) {
            this.proportionalControlFactor = factor;
            return this;
        }

        public DefaultLivePlaybackSpeedControl build() {
            return new DefaultLivePlaybackSpeedControl(this);
        }
    }
}
