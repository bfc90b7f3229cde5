// Stand-in for media3's androidx.media3.exoplayer.mediacodec.MediaCodecUtil (media3 is not served
// here): the platform's decoders, read from android.media.MediaCodecList.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodecList;
import android.media.MediaCodecInfo.CodecCapabilities;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    /** The platform's codec list could not be read. */
    public static class DecoderQueryException extends Exception {
        DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    /**
     * The decoders for the MIME type, in the platform's order. A secure or tunneling decoder is
     * required to support secure or tunneled playback.
     */
    public static List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure, boolean tunneling)
            throws DecoderQueryException {
        List<MediaCodecInfo> decoders = new ArrayList<>();
        try {
            for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }
                    CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    if ((secure && !capabilities.isFeatureSupported(CodecCapabilities.FEATURE_SecurePlayback))
                            || (tunneling && !capabilities.isFeatureSupported(CodecCapabilities.FEATURE_TunneledPlayback))) {
                        continue;
                    }
                    decoders.add(MediaCodecInfo.newInstance(info.getName(), mimeType, type, capabilities,
                            info.isHardwareAccelerated(), info.isSoftwareOnly(), info.isVendor(), false, secure));
                }
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return decoders;
    }

    /**
     * Decoders the selector offers for the format's alternative MIME type, the type whose decoder
     * also plays it (E-AC-3 for E-AC-3 JOC); empty when the format has none.
     */
    public static List<MediaCodecInfo> getAlternativeDecoderInfos(MediaCodecSelector mediaCodecSelector,
            Format format, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws DecoderQueryException {
        if (!MimeTypes.AUDIO_E_AC3_JOC.equals(format.sampleMimeType)) {
            return Collections.emptyList();
        }
        return mediaCodecSelector.getDecoderInfos(MimeTypes.AUDIO_E_AC3, requiresSecureDecoder,
                requiresTunnelingDecoder);
    }
}
