// Stand-in for media3's androidx.media3.exoplayer.audio.MediaCodecAudioRenderer (media3 is not
// served here): the audio renderer on platform decoders, which its selector picks. It decodes
// nothing here.
package androidx.media3.exoplayer.audio;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

public class MediaCodecAudioRenderer implements Renderer {
    public final MediaCodecSelector mediaCodecSelector;
    public final boolean enableDecoderFallback;

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback) {
        this.mediaCodecSelector = mediaCodecSelector;
        this.enableDecoderFallback = enableDecoderFallback;
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_AUDIO;
    }
}
