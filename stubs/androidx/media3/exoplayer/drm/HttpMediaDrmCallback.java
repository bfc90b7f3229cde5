// Stand-in for media3's androidx.media3.exoplayer.drm.HttpMediaDrmCallback (media3 is not served
// here): where license requests go.
package androidx.media3.exoplayer.drm;

import androidx.media3.datasource.DataSource;

public final class HttpMediaDrmCallback {
    public final String defaultLicenseUrl;

    public HttpMediaDrmCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl,
            DataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
    }
}
