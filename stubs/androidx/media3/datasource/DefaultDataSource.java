// Stand-in for media3's androidx.media3.datasource.DefaultDataSource (media3 is not served here).
package androidx.media3.datasource;

import android.content.Context;

public final class DefaultDataSource {
    private DefaultDataSource() {
    }

    /**
     * Data sources for local and network URIs. The stand-in reads no media, so the context and the
     * transfer listener are taken and not kept.
     */
    public static final class Factory implements DataSource.Factory {
        public Factory(Context context) {
        }

        public Factory setTransferListener(TransferListener transferListener) {
            return this;
        }
    }
}
