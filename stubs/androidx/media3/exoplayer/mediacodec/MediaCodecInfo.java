// Stand-in for media3's androidx.media3.exoplayer.mediacodec.MediaCodecInfo (media3 is not served
// here): one decoder as a selector offers it.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodecInfo.CodecCapabilities;

public final class MediaCodecInfo {
    /** The name MediaCodec.createByCodecName takes. */
    public final String name;
    /** The MIME type the decoder is offered for. */
    public final String mimeType;
    /** The MIME type the decoder is set up with, which differs for an alternative decoder. */
    public final String codecMimeType;
    /** Null when not known, e.g. for a decoder named without asking the platform. */
    public final CodecCapabilities capabilities;
    public final boolean hardwareAccelerated;
    public final boolean softwareOnly;
    public final boolean vendor;
    public final boolean adaptive;
    public final boolean secure;

    private MediaCodecInfo(String name, String mimeType, String codecMimeType, CodecCapabilities capabilities,
            boolean hardwareAccelerated, boolean softwareOnly, boolean vendor, boolean adaptive, boolean secure) {
        this.name = name;
        this.mimeType = mimeType;
        this.codecMimeType = codecMimeType;
        this.capabilities = capabilities;
        this.hardwareAccelerated = hardwareAccelerated;
        this.softwareOnly = softwareOnly;
        this.vendor = vendor;
        this.adaptive = adaptive;
        this.secure = secure;
    }

    /**
     * Adaptive playback is taken from the capabilities unless forceDisableAdaptive is set, and
     * secure playback from them or forceSecure.
     */
    public static MediaCodecInfo newInstance(String name, String mimeType, String codecMimeType,
            CodecCapabilities capabilities, boolean hardwareAccelerated, boolean softwareOnly, boolean vendor,
            boolean forceDisableAdaptive, boolean forceSecure) {
        boolean adaptive = !forceDisableAdaptive && capabilities != null
                && capabilities.isFeatureSupported(CodecCapabilities.FEATURE_AdaptivePlayback);
        boolean secure = forceSecure || (capabilities != null
                && capabilities.isFeatureSupported(CodecCapabilities.FEATURE_SecurePlayback));
        return new MediaCodecInfo(name, mimeType, codecMimeType, capabilities, hardwareAccelerated,
                softwareOnly, vendor, adaptive, secure);
    }
}
