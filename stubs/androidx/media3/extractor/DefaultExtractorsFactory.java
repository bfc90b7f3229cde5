// Stand-in for media3's androidx.media3.extractor.DefaultExtractorsFactory (media3 is not served
// here): extractors for the common containers. The stand-in reads no media, so the MPEG-TS flags
// are taken and not kept.
package androidx.media3.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        return this;
    }
}
