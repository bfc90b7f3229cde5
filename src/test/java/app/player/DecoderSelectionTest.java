/*
 * Robolectric tests of decoder choice. Each test registers decoders in the shadow codec list, asks
 * DecoderFilterSelector for the decoders of one MIME type and compares the names it returns, order
 * included. One more test checks the order of the audio renderers that FfmpegRenderersFactory
 * creates. The codec list is reset after every test, so registrations never carry over into the
 * next one.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecoderSelectionTest {

    private static void addDecoder(String name, String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities =
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false);
        // Only video decoders get the flexible YUV 4:2:0 color format; audio decoders are
        // registered with no color formats at all.
        if (mime.startsWith("video/")) {
            capabilities.setColorFormats(new int[] {android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(capabilities.build()).build());
    }

    private static List<String> decoders(String mime) throws Exception {
        List<String> names = new ArrayList<>();
        // Keeps just the names, in the order the selector returns them, so the assertions check
        // position as well as membership.
        for (MediaCodecInfo info : new DecoderFilterSelector().getDecoderInfos(mime, false, false)) {
            names.add(info.name);
        }
        return names;
    }

    @After
    public void tearDown() {
        // Without this reset, decoders added by one test would still be listed in the next test's
        // queries.
        ShadowMediaCodecList.reset();
    }

    @Test
    public void blockedDecodersAreDroppedAndOthersKept() throws Exception {
        addDecoder("OMX.amlogic.audio.decoder.mp2", "audio/mpeg-L2");
        addDecoder("OMX.google.mp2.decoder", "audio/mpeg-L2");
        addDecoder("OMX.MTK.AUDIO.DECODER.DSPMP2", "audio/mpeg-L2");
        // Of three decoders for MPEG Layer II audio, only the second one registered is expected to
        // remain.
        assertEquals(List.of("OMX.google.mp2.decoder"), decoders("audio/mpeg-L2"));
    }

    @Test
    public void everyDecoderBlockedFallsBackToNamedDecoders() throws Exception {
        addDecoder("OMX.amlogic.audio.decoder.mp2", "audio/mpeg-L2");
        // "awesome" matches "awesome2" as a substring, so both MPEG-2 decoders go.
        addDecoder("OMX.amlogic.mpeg2.decoder.awesome2", "video/mpeg2");
        addDecoder("OMX.google.eac3.decoder", "audio/eac3");

        // With every registered decoder of this type blocked, the expected result is two names
        // that were never registered, in this order.
        assertEquals(List.of("c2.android.aac.decoder", "OMX.amlogic.audio.decoder.ffmpeg"),
                decoders("audio/mpeg-L2"));
        // The one registered MPEG-2 video decoder is blocked too, and a single unregistered name
        // is expected in its place.
        assertEquals(List.of("OMX.amlogic.avc.decoder.awesome2"), decoders("video/mpeg2"));
        // Without decoders of its own, E-AC-3 JOC falls back to its alternative, E-AC-3.
        assertEquals(List.of("OMX.google.eac3.decoder"), decoders("audio/eac3-joc"));
        // Nothing was registered for AVC and the expected result is empty, so this type gets no
        // named fallback.
        assertTrue(decoders("video/avc").isEmpty());
    }

    @Test
    public void ffmpegAudioRendererComesAfterTheDefaultAudioRenderers() {
        Renderer[] renderers = new FfmpegRenderersFactory(RuntimeEnvironment.getApplication())
                .createRenderers(new Handler(Looper.getMainLooper()));
        List<Class<?>> audio = new ArrayList<>();
        for (Renderer renderer : renderers) {
            if (renderer.getTrackType() == C.TRACK_TYPE_AUDIO) {
                audio.add(renderer.getClass());
            }
        }
        // Filtering keeps the array order, and the list must hold exactly these two classes, so
        // any further audio renderer also fails the test.
        assertEquals(List.of(MediaCodecAudioRenderer.class, FfmpegAudioRenderer.class), audio);
    }
}
