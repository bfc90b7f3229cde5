// Stand-in for media3's androidx.media3.exoplayer.audio.AudioSink (media3 is not served here): the
// types the app names. The stand-in player outputs no audio.
package androidx.media3.exoplayer.audio;

public interface AudioSink {
    /** The settings an AudioTrack was set up with. */
    final class AudioTrackConfig {
    }
}
