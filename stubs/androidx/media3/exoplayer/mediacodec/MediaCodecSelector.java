// Stand-in for media3's androidx.media3.exoplayer.mediacodec.MediaCodecSelector (media3 is not
// served here): picks the decoders a renderer may use, in order of preference.
package androidx.media3.exoplayer.mediacodec;

import java.util.List;

public interface MediaCodecSelector {
    List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder,
            boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException;
}
