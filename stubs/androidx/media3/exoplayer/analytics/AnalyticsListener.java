// Stand-in for media3's androidx.media3.exoplayer.analytics.AnalyticsListener (media3 is not
// served here): the callbacks the app overrides, each doing nothing unless overridden. The stand-in
// player raises none of these events, so their argument types carry nothing.
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.audio.AudioSink;

public interface AnalyticsListener {
    default void onEvents(Player player, Events events) {
    }

    default void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition,
            Player.PositionInfo newPosition, int reason) {
    }

    default void onDrmSessionAcquired(EventTime eventTime, int state) {
    }

    default void onTracksChanged(EventTime eventTime, Tracks tracks) {
    }

    default void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
    }

    default void onVideoDecoderInitialized(EventTime eventTime, String decoderName,
            long initializedTimestampMs, long initializationDurationMs) {
    }

    /** When an event happened, on the clock and in the media. */
    final class EventTime {
    }

    /** The events onEvents reports together. */
    final class Events {
    }
}
