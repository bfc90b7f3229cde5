// Stand-in for media3's androidx.media3.exoplayer.drm.UnsupportedDrmException (media3 is not
// served here): the device does not support the DRM system asked for.
package androidx.media3.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {
}
