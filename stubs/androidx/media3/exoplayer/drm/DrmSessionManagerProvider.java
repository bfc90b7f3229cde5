// Stand-in for media3's androidx.media3.exoplayer.drm.DrmSessionManagerProvider (media3 is not
// served here): gives a media source factory the session manager for an item.
package androidx.media3.exoplayer.drm;

import androidx.media3.common.MediaItem;

public interface DrmSessionManagerProvider {
    DrmSessionManager get(MediaItem mediaItem);
}
