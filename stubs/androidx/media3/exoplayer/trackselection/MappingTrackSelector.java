// Stand-in for media3's androidx.media3.exoplayer.trackselection.MappingTrackSelector (media3 is
// not served here): maps the media's track groups to the player's renderers.
package androidx.media3.exoplayer.trackselection;

import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    /** Null until the player has prepared media. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Maps the prepared media's tracks to the renderers. The stand-in's media carries no tracks,
     * so each renderer gets none.
     */
    public final void selectTracks(Renderer[] renderers) {
        TrackGroupArray[] trackGroups = new TrackGroupArray[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            trackGroups[i] = new TrackGroupArray();
        }
        currentMappedTrackInfo = new MappedTrackInfo(trackGroups);
    }

    public static final class MappedTrackInfo {
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
