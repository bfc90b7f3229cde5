// Stand-in for media3's androidx.media3.common.Tracks (media3 is not served here).
package androidx.media3.common;

import com.google.common.collect.ImmutableList;

/**
 * The track groups of the current media, each with whether it is supported and selected.
 */
public final class Tracks {
    private final ImmutableList<Group> groups;

    public Tracks(ImmutableList<Group> groups) {
        this.groups = groups;
    }

    public ImmutableList<Group> getGroups() {
        return groups;
    }

    public static final class Group {
        public final int length;
        private final TrackGroup mediaTrackGroup;
        private final boolean[] trackSupported;
        private final boolean[] trackSelected;

        public Group(TrackGroup mediaTrackGroup, boolean[] trackSupported, boolean[] trackSelected) {
            this.mediaTrackGroup = mediaTrackGroup;
            this.length = mediaTrackGroup.length;
            this.trackSupported = trackSupported;
            this.trackSelected = trackSelected;
        }

        public Format getTrackFormat(int trackIndex) {
            return mediaTrackGroup.getFormat(trackIndex);
        }

        public boolean isSelected() {
            for (boolean selected : trackSelected) {
                if (selected) {
                    return true;
                }
            }
            return false;
        }

        public boolean isSupported() {
            for (boolean supported : trackSupported) {
                if (supported) {
                    return true;
                }
            }
            return false;
        }

        /** More than one supported track lets the player switch between them. */
        public boolean isAdaptiveSupported() {
            // This stub counts supported tracks, while media3's Group returns the adaptive flag
            // its constructor is given.
            int count = 0;
            for (boolean supported : trackSupported) {
                if (supported) {
                    count++;
                }
            }
            return count > 1;
        }
    }
}
