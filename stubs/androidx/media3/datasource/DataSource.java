// Stand-in for media3's androidx.media3.datasource.DataSource (media3 is not served here). The
// stand-in player reads no media, so a data source is only named by its factory.
package androidx.media3.datasource;

public interface DataSource {
    /** Makes the data sources a media source reads from. */
    interface Factory {
    }
}
