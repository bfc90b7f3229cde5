// Stand-in for media3's androidx.media3.exoplayer.mediacodec.MediaCodecInfo (media3 is not served
// here): one decoder as a selector offers it.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodecInfo.CodecCapabilities;

public final class MediaCodecInfo {
    /** The name MediaCodec.createByCodecName takes. */
    public final String name;

    private MediaCodecInfo(String name) {
        this.name = name;
    }

    /** The stand-in decodes nothing, so only the name is kept. */
    public static MediaCodecInfo newInstance(String name, String mimeType, String codecMimeType,
            CodecCapabilities capabilities, boolean hardwareAccelerated, boolean softwareOnly, boolean vendor,
            boolean forceDisableAdaptive, boolean forceSecure) {
        return new MediaCodecInfo(name);
    }
}
