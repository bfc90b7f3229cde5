// Stand-in for media3's androidx.media3.datasource.DefaultHttpDataSource (media3 is not served
// here).
package androidx.media3.datasource;

public final class DefaultHttpDataSource {
    private DefaultHttpDataSource() {
    }

    /** Data sources that read over HTTP(S) with HttpURLConnection. */
    public static final class Factory implements DataSource.Factory {
    }
}
