// Stand-in for media3's androidx.media3.datasource.ResolvingDataSource (media3 is not served
// here): the resolver type that n0 takes.
package androidx.media3.datasource;

import android.net.Uri;

public final class ResolvingDataSource {
    private ResolvingDataSource() {
    }

    /** Rewrites the URIs a data source opens. */
    public interface Resolver {
        /** The URI to report for a resolved one; by default the resolved URI itself (n0). */
        default Uri resolveReportedUri(Uri uri) {
            return n0.a(this, uri);
        }
    }
}
