// Stand-in for media3's androidx.media3.extractor.DefaultExtractorsFactory (media3 is not served
// here): extractors for the common containers; the flags set how MPEG-TS is read.
package androidx.media3.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    private int tsExtractorFlags;

    /** Replaces the MPEG-TS extractor flags set before. */
    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        this.tsExtractorFlags = flags;
        return this;
    }
}
