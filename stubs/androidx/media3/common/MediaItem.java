// Stand-in for media3's androidx.media3.common.MediaItem (media3 is not served here).
package androidx.media3.common;

import android.net.Uri;

/**
 * One thing to play and, for live streams, the playback speed range. The stand-in reads no media
 * and plays at normal speed only, so the URI is taken and not kept.
 */
public final class MediaItem {
    /** Null when the item was built without one. */
    public final LiveConfiguration liveConfiguration;

    private MediaItem(LiveConfiguration liveConfiguration) {
        this.liveConfiguration = liveConfiguration;
    }

    public static MediaItem fromUri(Uri uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class Builder {
        private LiveConfiguration liveConfiguration;

        public Builder setUri(Uri uri) {
            return this;
        }

        public Builder setLiveConfiguration(LiveConfiguration liveConfiguration) {
            this.liveConfiguration = liveConfiguration;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(liveConfiguration);
        }
    }

    /** Speed range for live playback. */
    public static final class LiveConfiguration {
        public final float minPlaybackSpeed;
        public final float maxPlaybackSpeed;

        private LiveConfiguration(float minPlaybackSpeed, float maxPlaybackSpeed) {
            this.minPlaybackSpeed = minPlaybackSpeed;
            this.maxPlaybackSpeed = maxPlaybackSpeed;
        }

        public static final class Builder {
            private float minPlaybackSpeed;
            private float maxPlaybackSpeed;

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
