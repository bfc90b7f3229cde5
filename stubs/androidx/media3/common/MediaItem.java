// Stand-in for media3's androidx.media3.common.MediaItem (media3 is not served here).
package androidx.media3.common;

import android.net.Uri;

/**
 * One thing to play: its URI. The stand-in plays at normal speed only, so a live configuration is
 * taken and not kept.
 */
public final class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(Uri uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class Builder {
        private Uri uri;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setLiveConfiguration(LiveConfiguration liveConfiguration) {
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri);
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
