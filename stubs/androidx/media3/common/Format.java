// Stand-in for media3's androidx.media3.common.Format (media3 is not served here).
package androidx.media3.common;

/**
 * What is known about one track: its MIME type, codecs string and language, each null when
 * unknown.
 */
public final class Format {
    public final String sampleMimeType;
    public final String codecs;
    public final String language;

    private Format(Builder builder) {
        this.sampleMimeType = builder.sampleMimeType;
        // Callers build a format from its MIME type alone, so codecs and language stay unknown.
        this.codecs = null;
        this.language = null;
    }

    public static final class Builder {
        private String sampleMimeType;

        public Builder setSampleMimeType(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
