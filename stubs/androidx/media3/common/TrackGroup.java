// Stand-in for media3's androidx.media3.common.TrackGroup (media3 is not served here).
package androidx.media3.common;

/**
 * Tracks that carry the same content in different formats, e.g. one stream at several bitrates.
 */
public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
