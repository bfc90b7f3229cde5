// Stand-in for media3's androidx.media3.common.PlaybackParameters (media3 is not served here).
package androidx.media3.common;

/**
 * Playback speed and pitch, as listeners are told of them. The stand-in player changes neither,
 * so it never reports one.
 */
public final class PlaybackParameters {
}
