/*
 * Builds the default Media3 audio renderers and then appends an FFmpeg-based audio renderer to the
 * same list.
 */
package app.player;

import android.content.Context;
import android.os.Handler;

import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

public class FfmpegRenderersFactory extends DefaultRenderersFactory {
    private String rendererName = "FFMPEGRenderFactory";

    public FfmpegRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected void buildAudioRenderers(Context context, @ExtensionRendererMode int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
        // Defaults are added first, so the FFmpeg renderer sits after them in the list, which
        // ExoPlayer consults in order when choosing a renderer for a track.
        super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink, eventHandler, eventListener, out);

        try {
            out.add(new FfmpegAudioRenderer());
        } catch (Exception e) {
            // the default renderers stay in use when the FFmpeg renderer cannot be created
        }
    }
}
