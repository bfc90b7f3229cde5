/*
 * Filters the decoder list that media3 gets for a MIME type, dropping any decoder whose name
 * contains an entry of blockedDecoders. When the filter leaves nothing, the method returns a
 * fallback list instead. That list holds the alternative-MIME decoders, then hand-built entries
 * for MPEG-1 Layer II audio or MPEG-2 video. The renderer tries the returned decoders in list
 * order, so the order of the adds decides which decoder is attempted first.
 */
package app.player;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

public class DecoderFilterSelector implements MediaCodecSelector {
    /**
     * Matching uses contains rather than equals, so a decoder name with extra text around an entry
     * is blocked too; for example, a name made of an entry plus a suffix is dropped.
     */
    final static String[] blockedDecoders = {"OMX.amlogic.mpeg2.decoder.awesome",
            "OMX.amlogic.mpeg2.decoder.awesome2",
            "OMX.amlogic.audio.decoder.mp2",
            "OMX.MTK.AUDIO.DECODER.DSPMP2"
    };

    @Override
    public List<MediaCodecInfo> getDecoderInfos(
            String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> decoderInfos =
                MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);

        Format keyFormat = new Format.Builder().setSampleMimeType(mimeType).build();
        // Passing this makes media3 query this same selector for the alternative MIME type, so
        // those results pass through the block list as well; the list is built on every call even
        // when it goes unused.
        List<MediaCodecInfo> alternativeDecoderInfos =
                MediaCodecUtil.getAlternativeDecoderInfos(this, keyFormat, requiresSecureDecoder, requiresTunnelingDecoder);
        List<MediaCodecInfo> finalInfos = new ArrayList<>();
        infoLoop:
        for (MediaCodecInfo mediaCodecInfo : decoderInfos) {
            for (String blockedName : blockedDecoders) {
                // The labelled continue skips to the next decoder as soon as one entry matches, so
                // a decoder is added at most once.
                if (mediaCodecInfo.name.contains(blockedName)) {
                    continue infoLoop;
                }
            }
            finalInfos.add(mediaCodecInfo);
        }

        // Fall back to alternative and fixed decoders when every regular decoder is blocked.
        if (finalInfos.size() == 0) {
            // Alternatives come first and so are tried before the hand-built entries below.
            for (MediaCodecInfo info : alternativeDecoderInfos) {
                finalInfos.add(
                        info);
            }
            // Trace: for MPEG-1 Layer II audio whose only platform decoder is blocked, the
            // filtered list is empty, and the result becomes any alternatives followed by these
            // two entries, in this order.
            if (mimeType.equals(MimeTypes.AUDIO_MPEG_L2)) {
                // The hand-built entry has no capabilities object and reuses mimeType as both the
                // MIME type and the codec MIME type.
                MediaCodecInfo audioCodec = MediaCodecInfo.newInstance("c2.android.aac.decoder",
                        mimeType,
                        mimeType,
                        null,
                        false, true, false, false, false);
                finalInfos.add(audioCodec);

                MediaCodecInfo ffmpegAudioCodec = MediaCodecInfo.newInstance
                        ("OMX.amlogic.audio.decoder.ffmpeg",
                                MimeTypes.AUDIO_MPEG_L2,
                                MimeTypes.AUDIO_MPEG_L2,
                                null,
                                false, true, false, false, false
                        );

                finalInfos.add(ffmpegAudioCodec);
            }
            if (mimeType.equals(MimeTypes.VIDEO_MPEG2)) {
                MediaCodecInfo videoCodec = MediaCodecInfo.newInstance
                        ("OMX.amlogic.avc.decoder.awesome2",
                                mimeType,
                                mimeType,
                                null,
                                false, true, false, false, false
                        );
                finalInfos.add(videoCodec);
            }
        }
        return finalInfos;
    }
}
