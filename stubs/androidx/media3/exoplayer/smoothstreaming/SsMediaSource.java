// Stand-in for media3's androidx.media3.exoplayer.smoothstreaming.SsMediaSource (media3 is not
// served here): SmoothStreaming media, described by an .ism manifest.
package androidx.media3.exoplayer.smoothstreaming;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

public final class SsMediaSource extends BaseMediaSource {
    private SsMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory,
            DrmSessionManagerProvider drmSessionManagerProvider) {
        super(mediaItem, dataSourceFactory, drmSessionManagerProvider);
    }

    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory dataSourceFactory;
        private DrmSessionManagerProvider drmSessionManagerProvider;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Null is stored here, as is the unset default, so sources get no session manager; media3
         * rejects null and defaults to DefaultDrmSessionManagerProvider.
         */
        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        @Override
        public SsMediaSource createMediaSource(MediaItem mediaItem) {
            return new SsMediaSource(mediaItem, dataSourceFactory, drmSessionManagerProvider);
        }
    }
}
