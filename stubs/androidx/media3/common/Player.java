// Stand-in for media3's androidx.media3.common.Player (media3 is not served here): the states and
// the listener the app uses.
package androidx.media3.common;

import androidx.media3.common.text.CueGroup;

public interface Player {
    /** No media is prepared. */
    int STATE_IDLE = 1;
    /** Media is prepared but cannot play yet. */
    int STATE_BUFFERING = 2;
    /** Media plays at once when play-when-ready is set. */
    int STATE_READY = 3;
    /** The media has played to its end. */
    int STATE_ENDED = 4;

    /**
     * Player events; each method does nothing unless overridden.
     */
    interface Listener {
        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onRenderedFirstFrame() {
        }

        default void onTracksChanged(Tracks tracks) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onCues(CueGroup cueGroup) {
        }
    }

    /**
     * Where playback stands, as a position discontinuity reports it. The stand-in player moves
     * only by seeks, which it does not report, so it carries nothing.
     */
    final class PositionInfo {
    }
}
