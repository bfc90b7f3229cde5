// Stand-in for media3's androidx.media3.exoplayer.drm.HttpMediaDrmCallback (media3 is not served
// here): where license requests go, and the data sources that send them.
package androidx.media3.exoplayer.drm;

import androidx.media3.datasource.DataSource;

public final class HttpMediaDrmCallback {
    public final String defaultLicenseUrl;
    /** Whether the default URL wins over one the content names. */
    public final boolean forceDefaultLicenseUrl;
    public final DataSource.Factory dataSourceFactory;

    public HttpMediaDrmCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl,
            DataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }
}
