// Stand-in for media3's androidx.media3.datasource.TransferListener (media3 is not served here):
// told of the data sources' transfers.
package androidx.media3.datasource;

public interface TransferListener {
}
