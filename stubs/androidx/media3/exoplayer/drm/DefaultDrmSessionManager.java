// Stand-in for media3's androidx.media3.exoplayer.drm.DefaultDrmSessionManager (media3 is not
// served here): the session manager for one DRM system, which gets its licenses through the
// callback. The stand-in player plays no protected content, so no session is ever opened.
package androidx.media3.exoplayer.drm;

import java.util.UUID;

public final class DefaultDrmSessionManager implements DrmSessionManager {
    public final UUID uuid;
    public final HttpMediaDrmCallback callback;

    private DefaultDrmSessionManager(Builder builder, HttpMediaDrmCallback callback) {
        this.uuid = builder.uuid;
        this.callback = callback;
    }

    public static final class Builder {
        private UUID uuid;

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider exoMediaDrmProvider) {
            this.uuid = uuid;
            return this;
        }

        /** Whether more than one session may be open at once. */
        public Builder setMultiSession(boolean multiSession) {
            return this;
        }

        public DefaultDrmSessionManager build(HttpMediaDrmCallback callback) {
            return new DefaultDrmSessionManager(this, callback);
        }
    }
}
