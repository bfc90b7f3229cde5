// Stand-in for media3's androidx.media3.datasource.ResolvingDataSource (media3 is not served
// here): its resolver type.
package androidx.media3.datasource;

import android.net.Uri;

public final class ResolvingDataSource {
    private ResolvingDataSource() {
    }

    /** Rewrites the URIs a data source opens. */
    public interface Resolver {
        /**
         * Returns the given uri unchanged.
         */
        default Uri resolveReportedUri(Uri uri) {
            return uri;
        }
    }
}
