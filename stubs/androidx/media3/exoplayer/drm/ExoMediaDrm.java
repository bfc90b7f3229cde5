// Stand-in for media3's androidx.media3.exoplayer.drm.ExoMediaDrm (media3 is not served here): a
// DRM system's client.
package androidx.media3.exoplayer.drm;

public interface ExoMediaDrm {
    /** Makes the client for a DRM system; the stand-in opens no session, so it makes none. */
    interface Provider {
    }
}
