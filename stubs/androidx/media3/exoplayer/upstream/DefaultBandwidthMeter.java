// Stand-in for media3's androidx.media3.exoplayer.upstream.DefaultBandwidthMeter (media3 is not
// served here): estimates bandwidth from the transfers it is told of. The stand-in player
// transfers nothing.
package androidx.media3.exoplayer.upstream;

import android.content.Context;

import androidx.media3.datasource.TransferListener;

public final class DefaultBandwidthMeter implements TransferListener {
    private DefaultBandwidthMeter() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
