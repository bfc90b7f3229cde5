// Stand-in for media3's androidx.media3.common.MediaItem (media3 is not served here).
package androidx.media3.common;

import android.net.Uri;

/**
 * One thing to play. The stand-in reads no media and plays at normal speed only, so the URI and a
 * live configuration are taken and not kept.
 */
public final class MediaItem {
    private MediaItem() {
    }

    public static MediaItem fromUri(Uri uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class Builder {
        public Builder setUri(Uri uri) {
            return this;
        }

        public Builder setLiveConfiguration(LiveConfiguration liveConfiguration) {
            return this;
        }

        public MediaItem build() {
            return new MediaItem();
        }
    }

    /** Speed range for live playback. */
    public static final class LiveConfiguration {
        private LiveConfiguration() {
        }

        public static final class Builder {
            public Builder setMinPlaybackSpeed(float minPlaybackSpeed) {
                return this;
            }

            public Builder setMaxPlaybackSpeed(float maxPlaybackSpeed) {
                return this;
            }

            public LiveConfiguration build() {
                return new LiveConfiguration();
            }
        }
    }
}
