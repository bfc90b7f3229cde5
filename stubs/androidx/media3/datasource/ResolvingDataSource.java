// Stand-in for media3's androidx.media3.datasource.ResolvingDataSource (media3 is not served
// here): the resolver type that n0 takes.
package androidx.media3.datasource;

public final class ResolvingDataSource {
    private ResolvingDataSource() {
    }

    /** Rewrites the URIs a data source opens. */
    public interface Resolver {
    }
}
