// Stand-in for media3's androidx.media3.exoplayer.audio.AudioRendererEventListener (media3 is not
// served here): told of audio renderer events, of which the stand-in raises none.
package androidx.media3.exoplayer.audio;

public interface AudioRendererEventListener {
}
