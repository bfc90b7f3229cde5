// Stand-in for media3's FFmpeg decoder extension, androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer
// (not served here): the audio renderer on FFmpeg's software decoders. It decodes nothing here.
package androidx.media3.decoder.ffmpeg;

import androidx.media3.common.C;
import androidx.media3.exoplayer.Renderer;

public final class FfmpegAudioRenderer implements Renderer {
    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_AUDIO;
    }
}
