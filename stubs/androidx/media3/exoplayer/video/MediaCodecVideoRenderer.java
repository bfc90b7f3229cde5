// Stand-in for media3's androidx.media3.exoplayer.video.MediaCodecVideoRenderer (media3 is not
// served here): the video renderer on platform decoders, which its selector picks. It decodes
// nothing here.
package androidx.media3.exoplayer.video;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

public class MediaCodecVideoRenderer implements Renderer {
    public final MediaCodecSelector mediaCodecSelector;
    public final boolean enableDecoderFallback;

    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback) {
        this.mediaCodecSelector = mediaCodecSelector;
        this.enableDecoderFallback = enableDecoderFallback;
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_VIDEO;
    }
}
