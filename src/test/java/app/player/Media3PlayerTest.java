/*
 * Robolectric tests of the path from the page to the player. An anonymous WebBridge logs every
 * message, dispatched event and loaded URL into events, and WebPlayerBridge drives the player that
 * PlayerHolder holds. Each test resets and initializes PlayerHolder on a fresh activity and
 * background. It then checks playback state, positions, reconnect handling, track preferences, DRM
 * and media source types, reading the player's private fields through reflection where no getter
 * exists. Posted work and time advance only when a test idles the main looper, so events are
 * asserted only after such calls.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.brasano.webview.BroadcastListeners;
import com.google.common.collect.ImmutableList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import api.Valued;
import api.WebBridge;
import app.webplayer.bridge.WebPlayerBridge;
import factory.PlayerFactory;

@RunWith(RobolectricTestRunner.class)
public class Media3PlayerTest {
    private final List<String> events = new ArrayList<>();
    private final WebBridge page = new WebBridge() {
        // Messages are logged as command:data, for example playbackFinish:unable to start
        // playback, and count needs that exact text.
        @Override public void sendMessage(String command, String data) { events.add(command + ":" + data); }
        // Events log only their bare value, which is why playbackStart is counted without a colon.
        @Override public void dispatchEvent(Valued event) { events.add(event.getValue()); }
        @Override public void loadUrl(String url) { events.add("loadUrl:" + url); }
        // Returns null and never calls the callback.
        @Override public String evaluateJs(String js, ValueCallback callback) { return null; }
    };
    private Activity activity;
    private RelativeLayout background;
    private WebPlayerBridge rcPlayer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        background = new RelativeLayout(activity);
        // Reset comes before initialize, and initialize gets this test's activity and background
        // layout.
        PlayerHolder.reset();
        PlayerHolder.initialize(activity, background, null);
        rcPlayer = new WebPlayerBridge(activity, page, background);
    }

    /** A private field of the object, or of a superclass. */
    private static Object field(Object o, String name) throws Exception {
        // Walks up from the runtime class, and the first class that declares the name wins, so a
        // subclass field hides a superclass field of the same name. The NoSuchFieldException is
        // rethrown only after Object has been searched.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** The media source the player's engine was last given. */
    private static BaseMediaSource mediaSource(Object media3Player) throws Exception {
        // Two hops: first the player's engine field, named player, then that engine's mediaSource
        // field.
        return (BaseMediaSource) field(field(media3Player, "player"), "mediaSource");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String event) {
        // Counts exact matches only, so a message that carries data never matches a bare event
        // name.
        return Collections.frequency(events, event);
    }

    @Test
    public void pagePlaysPausesSeeksAndStops() {
        assertEquals("Media3Player", PlayerHolder.getPlayer().getAgent());
        rcPlayer.play("https://cdn.example/live/live.m3u8");
        // play posts its work, so nothing is reported until the main looper idles.
        assertEquals(0, count("playbackStart"));
        idle();
        assertEquals(1, count("playbackStart"));
        assertTrue(rcPlayer.isPlaying());
        // The state reads 1 while playing and 2 once paused, and the duration is expected to be 0
        // for this live HLS URL.
        assertEquals(1, rcPlayer.state());
        assertEquals(0, rcPlayer.duration());

        // Five seconds of simulated clock give a position of 5, so positions are whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, rcPlayer.getCurrentPos());
        rcPlayer.setCurrentPos(120);
        assertEquals(120, rcPlayer.getCurrentPos());

        rcPlayer.pause();
        assertFalse(rcPlayer.isPlaying());
        assertEquals(2, rcPlayer.state());
        // While paused, the position reads -1 rather than the last position.
        assertEquals(-1, rcPlayer.getCurrentPos());
        rcPlayer.play();
        assertTrue(rcPlayer.isPlaying());

        rcPlayer.stop();
        assertFalse(rcPlayer.isPlaying());
        // The start watchdog finds the player READY, so no failure is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, count("playbackFinish:unable to start playback"));
    }

    @Test
    public void aRebufferSoonAfterTheStartIsNotAFailedStart() throws Exception {
        rcPlayer.play("https://cdn.example/live/live.m3u8");
        idle();
        // Forces the engine into buffering through its setState method, so later checks find
        // BUFFERING rather than READY.
        ReflectionHelpers.callInstanceMethod(field(PlayerHolder.getPlayer(), "player"), "setState",
                ReflectionHelpers.ClassParameter.from(int.class, Player.STATE_BUFFERING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, count("playbackFinish:unable to start playback"));
    }

    @Test
    public void reconnectReplaysAPreparedStreamThatIsNotPlaying() {
        // The receiver is built on the same page bridge, so a replay's playbackStart lands in the
        // same events list.
        BroadcastListeners.NetworkChangeReceiver receiver = new BroadcastListeners.NetworkChangeReceiver(page);
        rcPlayer.play("https://cdn.example/live/live.m3u8");
        idle();
        // While it plays, a change leaves the stream alone.
        receiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, count("playbackStart"));

        rcPlayer.pause();
        receiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // After a pause, the network change replays the stream: a second playbackStart, and
        // playing again.
        assertEquals(2, count("playbackStart"));
        assertTrue(rcPlayer.isPlaying());
    }

    @Test
    public void pageLanguagesAndTrackSettersReachTheTrackSelector() throws Exception {
        // The slng and alng query parameters become the preferred text and audio languages before
        // any idle, so the selector already holds them when play returns.
        rcPlayer.play("https://cdn.example/vod/movie.mpd?slng=bul&alng=eng");
        Object selector = field(PlayerHolder.getPlayer(), "trackSelector");
        // Media3 Parameters are immutable and the selector swaps in a new object on each change,
        // so the field is read again after every setter.
        DefaultTrackSelector.Parameters p = (DefaultTrackSelector.Parameters) field(selector, "parameters");
        assertEquals(ImmutableList.of("bul"), p.preferredTextLanguages);
        assertEquals(ImmutableList.of("eng"), p.preferredAudioLanguages);

        // -1 drops the audio preference and keeps the subtitle one.
        rcPlayer.setAudioTrackByIndex(-1);
        p = (DefaultTrackSelector.Parameters) field(selector, "parameters");
        assertEquals(ImmutableList.of("bul"), p.preferredTextLanguages);
        assertTrue(p.preferredAudioLanguages.isEmpty());

        // An audio pick in the subtitle language, then subtitles off.
        ((Map<Integer, String>) field(PlayerHolder.getPlayer(), "trackLanguages")).put(1000, "bul");
        rcPlayer.setAudioTrackByIndex(1000);
        p = (DefaultTrackSelector.Parameters) field(selector, "parameters");
        assertEquals(ImmutableList.of("bul"), p.preferredAudioLanguages);
        // Turning subtitles off leaves the audio preference in place, the mirror of the -1 audio
        // case above.
        rcPlayer.setSubtitleTrackByIndex(-1);
        p = (DefaultTrackSelector.Parameters) field(selector, "parameters");
        assertTrue(p.preferredTextLanguages.isEmpty());
        assertEquals(ImmutableList.of("bul"), p.preferredAudioLanguages);
    }

    @Test
    public void pageDrmReachesTheSource() throws Exception {
        // The whole license URL, query included, is expected as the default license URL.
        rcPlayer.play("https://cdn.example/protected.mpd", "widevine", "https://license.example/wv?asset=42");
        DefaultDrmSessionManager drm = (DefaultDrmSessionManager) mediaSource(PlayerHolder.getPlayer()).drmSessionManager;
        assertEquals("https://license.example/wv?asset=42", drm.callback.defaultLicenseUrl);
    }

    @Test
    public void sourceTypeFollowsTheUrl() throws Exception {
        Media3Player p = (Media3Player) PlayerHolder.getPlayer();
        // The source type follows the path's extension regardless of case or query string, so M3U8
        // with a token is still HLS; a URL with no extension plays as progressive.
        String[][] cases = {
                {"https://cdn.example/a/index.M3U8?token=1", HlsMediaSource.class.getName()},
                {"https://cdn.example/a/manifest.mpd", DashMediaSource.class.getName()},
                {"https://cdn.example/a/stream.isml", SsMediaSource.class.getName()},
                {"https://cdn.example/a/movie.mp4", ProgressiveMediaSource.class.getName()},
                {"http://cdn.example/ts/channel", ProgressiveMediaSource.class.getName()},
        };
        for (String[] c : cases) {
            p.configure(c[0], null, null);
            // The URL is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], mediaSource(p).getClass().getName());
        }
        // A live HLS item carries its speed range.
        p.configure("https://cdn.example/live/live.m3u8", null, null);
        // 1.1 is expected exactly, with a delta of 0, as the live item's maximum playback speed.
        assertEquals(1.1f, mediaSource(p).mediaItem.liveConfiguration.maxPlaybackSpeed, 0f);
    }

    @Test
    public void widevineSessionManagerReachesTheMediaSource() throws Exception {
        // Creating the player with a scheme and a license URL builds the DRM manager at once,
        // before any configure.
        Media3Player m = (Media3Player) PlayerFactory.createByType(activity, background, null, 1,
                "widevine", "https://license.example/wv");
        DefaultDrmSessionManager drm = (DefaultDrmSessionManager) m.drmSessionManager;
        assertSame(C.WIDEVINE_UUID, drm.uuid);
        assertEquals("https://license.example/wv", drm.callback.defaultLicenseUrl);
        // The same values again keep the manager.
        assertTrue(m.setupDrm("", "widevine", "https://license.example/wv"));
        assertSame(drm, m.drmSessionManager);
        m.configure("https://cdn.example/vod/movie.mpd", null, null);
        // configure hands that same manager to the media source it builds.
        assertSame(drm, mediaSource(m).drmSessionManager);

        Media3Player plain = (Media3Player) PlayerFactory.createByType(activity, background, null, 1, "", "");
        // A player made without DRM turns down playready: setupDrm returns false, no manager
        // appears, and its sources are built without one.
        assertFalse(plain.setupDrm("", "playready", "https://license.example/pr"));
        assertNull(plain.drmSessionManager);
        plain.configure("https://cdn.example/vod/movie.mpd", null, null);
        assertNull(mediaSource(plain).drmSessionManager);
    }
}
