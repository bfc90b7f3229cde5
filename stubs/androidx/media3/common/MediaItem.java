// Stand-in for media3's androidx.media3.common.MediaItem (media3 is not served here).
package androidx.media3.common;

import android.net.Uri;

/**
 * One thing to play: its URI and, for live streams, the playback speed range.
 */
public final class MediaItem {
    public final Uri uri;
    public final LiveConfiguration liveConfiguration;

    private MediaItem(Uri uri, LiveConfiguration liveConfiguration) {
        this.uri = uri;
        this.liveConfiguration = liveConfiguration;
    }

    public static MediaItem fromUri(Uri uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class Builder {
        private Uri uri;
        private LiveConfiguration liveConfiguration = LiveConfiguration.UNSET;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setLiveConfiguration(LiveConfiguration liveConfiguration) {
            this.liveConfiguration = liveConfiguration;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, liveConfiguration);
        }
    }

    /**
     * Speed range for live playback; -1 leaves a bound to the player.
     */
    public static final class LiveConfiguration {
        static final LiveConfiguration UNSET = new Builder().build();

        public final float minPlaybackSpeed;
        public final float maxPlaybackSpeed;

        private LiveConfiguration(float minPlaybackSpeed, float maxPlaybackSpeed) {
            this.minPlaybackSpeed = minPlaybackSpeed;
            this.maxPlaybackSpeed = maxPlaybackSpeed;
        }

        public static final class Builder {
            private float minPlaybackSpeed = -1f;
            private float maxPlaybackSpeed = -1f;

            public Builder setMinPlaybackSpeed(float minPlaybackSpeed) {
                this.minPlaybackSpeed = minPlaybackSpeed;
                return this;
            }

            public Builder setMaxPlaybackSpeed(float maxPlaybackSpeed) {
                this.maxPlaybackSpeed = maxPlaybackSpeed;
                return this;
            }

            public LiveConfiguration build() {
                return new LiveConfiguration(minPlaybackSpeed, maxPlaybackSpeed);
            }
        }
    }
}
