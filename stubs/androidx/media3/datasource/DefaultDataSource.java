// Stand-in for media3's androidx.media3.datasource.DefaultDataSource (media3 is not served here).
package androidx.media3.datasource;

import android.content.Context;

public final class DefaultDataSource {
    private DefaultDataSource() {
    }

    /**
     * Data sources for local and network URIs, reporting transfers to the listener set here.
     */
    public static final class Factory implements DataSource.Factory {
        private final Context context;
        private TransferListener transferListener;

        public Factory(Context context) {
            this.context = context.getApplicationContext();
        }

        public Factory setTransferListener(TransferListener transferListener) {
            this.transferListener = transferListener;
            return this;
        }
    }
}
