// Stand-in for media3's androidx.media3.exoplayer.source.ProgressiveMediaSource (media3 is not served
// here): progressive media (a single file or stream, e.g. MP4 or MPEG-TS), read through the extractors.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.extractor.ExtractorsFactory;

public final class ProgressiveMediaSource extends BaseMediaSource {
    private ProgressiveMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory,
            DrmSessionManagerProvider drmSessionManagerProvider) {
        super(mediaItem, dataSourceFactory, drmSessionManagerProvider);
    }

    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory dataSourceFactory;
        private DrmSessionManagerProvider drmSessionManagerProvider;

        /**
         * The extractors factory is ignored here, whereas media3 uses it to read the stream's
         * container.
         */
        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Null is stored here; media3 rejects it and defaults to its own provider.
         */
        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        @Override
        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(mediaItem, dataSourceFactory, drmSessionManagerProvider);
        }
    }
}
