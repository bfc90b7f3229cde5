// Stand-in for media3's androidx.media3.exoplayer.drm.FrameworkMediaDrm (media3 is not served
// here): the client of a DRM system on the platform's MediaDrm. The stand-in player decrypts
// nothing, so it only names its system.
package androidx.media3.exoplayer.drm;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm {
    /** A client for the system asked for. */
    public static final ExoMediaDrm.Provider DEFAULT_PROVIDER = FrameworkMediaDrm::new;

    public final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }
}
