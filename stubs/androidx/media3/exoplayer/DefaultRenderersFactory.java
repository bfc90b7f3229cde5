// Stand-in for media3's androidx.media3.exoplayer.DefaultRenderersFactory (media3 is not served
// here): builds the renderers a player gets, video, then audio, then text. Subclasses add to the
// audio ones by overriding buildAudioRenderers.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.text.TextRenderer;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class DefaultRenderersFactory {
    /** Whether extension renderers are used, and before or after the platform ones. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtensionRendererMode {
    }

    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    private final Context context;
    private @ExtensionRendererMode int extensionRendererMode;
    private MediaCodecSelector mediaCodecSelector;
    private boolean enableDecoderFallback;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    public DefaultRenderersFactory setExtensionRendererMode(@ExtensionRendererMode int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
        return this;
    }

    public DefaultRenderersFactory setMediaCodecSelector(MediaCodecSelector mediaCodecSelector) {
        this.mediaCodecSelector = mediaCodecSelector;
        return this;
    }

    public DefaultRenderersFactory setEnableDecoderFallback(boolean enableDecoderFallback) {
        this.enableDecoderFallback = enableDecoderFallback;
        return this;
    }

    /** The player's renderers; their index is the renderer index the player reports. */
    public Renderer[] createRenderers(Handler eventHandler) {
        ArrayList<Renderer> out = new ArrayList<>();
        out.add(new MediaCodecVideoRenderer());
        buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback,
                null, eventHandler, null, out);
        out.add(new TextRenderer());
        return out.toArray(new Renderer[0]);
    }

    /** Adds the platform decoder's audio renderer; the stand-in has no audio sink to pass on. */
    protected void buildAudioRenderers(Context context, @ExtensionRendererMode int extensionRendererMode,
            MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink,
            Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
        out.add(new MediaCodecAudioRenderer());
    }
}
