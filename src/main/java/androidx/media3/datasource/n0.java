package androidx.media3.datasource;

import android.net.Uri;

public abstract class n0 {
    /**
     * Returns the given uri unchanged; the resolver argument is never read.
     */
    public static Uri a(ResolvingDataSource.Resolver resolver, Uri uri) {
        return uri;
    }
}
