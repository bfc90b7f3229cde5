// Stand-in for media3's androidx.media3.exoplayer.drm.FrameworkMediaDrm (media3 is not served
// here): the client of a DRM system on the platform's MediaDrm. The stand-in player decrypts
// nothing, so only its provider is named.
package androidx.media3.exoplayer.drm;

public final class FrameworkMediaDrm {
    public static final ExoMediaDrm.Provider DEFAULT_PROVIDER = new ExoMediaDrm.Provider() {
    };

    private FrameworkMediaDrm() {
    }
}
