// Stand-in for media3's androidx.media3.extractor.ExtractorsFactory (media3 is not served here):
// makes the extractors that read a progressive stream's container.
package androidx.media3.extractor;

public interface ExtractorsFactory {
}
