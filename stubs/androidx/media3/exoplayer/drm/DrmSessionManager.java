// Stand-in for media3's androidx.media3.exoplayer.drm.DrmSessionManager (media3 is not served
// here): opens the DRM sessions a media source's protected content needs.
package androidx.media3.exoplayer.drm;

public interface DrmSessionManager {
}
