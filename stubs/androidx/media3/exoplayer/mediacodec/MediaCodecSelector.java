// Stand-in for media3's androidx.media3.exoplayer.mediacodec.MediaCodecSelector (media3 is not
// served here): picks the decoders a renderer may use, in order of preference.
package androidx.media3.exoplayer.mediacodec;

import java.util.List;

public interface MediaCodecSelector {
    /** Every platform decoder for the type, as MediaCodecUtil lists them. */
    MediaCodecSelector DEFAULT = MediaCodecUtil::getDecoderInfos;

    List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder,
            boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException;
}
