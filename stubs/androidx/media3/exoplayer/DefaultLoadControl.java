// Stand-in for media3's androidx.media3.exoplayer.DefaultLoadControl (media3 is not served here).
// The stand-in player loads no media, so there is nothing to control.
package androidx.media3.exoplayer;

public class DefaultLoadControl {
}
