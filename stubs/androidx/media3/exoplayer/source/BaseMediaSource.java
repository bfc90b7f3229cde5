// Stand-in for media3's androidx.media3.exoplayer.source.BaseMediaSource (media3 is not served
// here): what every media source of the stand-in holds. It reads no media.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

public abstract class BaseMediaSource implements MediaSource {
    public final MediaItem mediaItem;
    public final DataSource.Factory dataSourceFactory;
    /** Null when the factory was given no DRM session manager provider. */
    public final DrmSessionManager drmSessionManager;

    protected BaseMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory,
            DrmSessionManagerProvider drmSessionManagerProvider) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.drmSessionManager = drmSessionManagerProvider == null ? null : drmSessionManagerProvider.get(mediaItem);
    }
}
