// Stand-in for media3's androidx.media3.exoplayer.Renderer (media3 is not served here). The
// stand-in renders nothing; a renderer only tells which track type it would take.
package androidx.media3.exoplayer;

public interface Renderer {
    /** One of the C.TRACK_TYPE_* values. */
    int getTrackType();
}
