// Stand-in for media3's androidx.media3.exoplayer.source.MediaSource (media3 is not served here):
// the media a player prepares.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

public interface MediaSource {
    /** Makes media sources of one kind. */
    interface Factory {
        /** Where the sources made after this call get their DRM session manager. */
        Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider);

        MediaSource createMediaSource(MediaItem mediaItem);
    }
}
