/*
 * Robolectric tests that build players through PlayerFactory and PlayerHolder inside a
 * RelativeLayout container on a 1920x1080 mdpi screen. They check what each player reports through
 * its listeners, what it asks of the shadowed Android media engine and DRM client, and where it
 * places its view. setUp gives ShadowMediaPlayer media info for URL so that source can be
 * prepared, and tearDown calls PlayerHolder.reset after every test. listen turns each callback
 * into a short string in the shared events list, so one list comparison checks the order of
 * callbacks. createSurface fires the SurfaceHolder callbacks by hand, so a test decides when each
 * surface appears relative to configure.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.webkit.ValueCallback;
import android.widget.VideoView;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.Valued;
import api.VideoPlayer;
import api.WebBridge;
import app.webplayer.bridge.WebPlayerBridge;
import bg.brasano.csw.tv.R;
import events.PlaybackEvent;
import factory.PlayerFactory;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class PlayersTest {
    /**
     * Used by setUp's media info and by every configure call, so players here always prepare this
     * one registered source.
     */
    private static final String URL = "https://cdn.example/live.m3u8";

    Activity activity;
    RelativeLayout container;
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test;
     * listen and the engine overrides append to it.
     */
    List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        // Runs whatever setup and setContentView posted to the main looper before the tests start
        // adding views.
        idle();
        // 60000 ms of media with no preparation delay, so the shadow engine reports prepared as
        // soon as the main looper runs the prepare task.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static void idle() {
        // Main-looper tasks run only when idled here, which is why tests idle after configure or
        // setLayout before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The display gives the container's SurfaceView at index a surface. */
    private void createSurface(int index) {
        Surface surface = new Surface(new SurfaceTexture(0));
        // The proxy answers getSurface with the new surface and returns null for every other
        // method, so a player may only read the surface from this holder.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        // The callbacks are those registered on the shadow's fake holder, and each is told the
        // surface was created; the cast fails if the child at index is not a SurfaceView.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) container.getChildAt(index)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * The labels are what the assertions expect, not the listener names: the action listener logs
     * "bufferEmpty", onComplete logs "resume" and onError logs "buffering".
     */
    private void listen(VideoPlayer player) {
        player.setPreparedListener(() -> events.add("prepared"));
        player.setActionListener(() -> events.add("bufferEmpty"));
        player.setUrlListener(message -> events.add("error " + message));
        player.setStateListener(new VideoPlayer.StateListener() {
            public void onComplete() { events.add("resume"); }
            public void onError() { events.add("buffering"); }
        });
    }

    @After
    public void tearDown() {
        PlayerHolder.reset();
    }

    /** Stand-in for the widevine engine: a provisioned device whose requests are recorded. */
    @Implements(DrmManagerClient.class)
    public static class ShadowWidevine {
        /**
         * Static and shared by every test that installs this shadow, so the widevine test clears
         * it before use.
         */
        static final List<String> requests = new ArrayList<>();

        @Implementation
        protected DrmInfo acquireDrmInfo(DrmInfoRequest request) {
            // Each request is recorded as "type asset-uri server-url", which lets the test check
            // both keys the player put in the request.
            requests.add(request.getInfoType() + " " + request.get("WVAssetURIKey") + " " + request.get("WVDRMServerKey"));
            // Every request gets the same one-byte answer with its status entry set to "0",
            // whatever the request type.
            DrmInfo info = new DrmInfo(request.getInfoType(), new byte[1], request.getMimeType());
            info.put("WVDrmInfoRequestStatusKey", "0");
            return info;
        }

        @Implementation
        protected int processDrmInfo(DrmInfo info) {
            requests.add("process " + info.getInfoType());
            // Every processDrmInfo call reports success, so the player goes on to its next
            // request.
            return DrmManagerClient.ERROR_NONE;
        }
    }

    @Test
    public void androidMediaPlayerPlaysOnceBothSurfacesExist() {
        ShadowBuild.setManufacturer("SelneLor");
        ShadowBuild.setModel("A312");
        // Type 2 builds an AndroidMediaPlayer (agent "RcMediaPlayer" in factoryBuildsEachType);
        // the Build values above are set first so the player is created under that manufacturer
        // and model.
        AndroidMediaPlayer player = (AndroidMediaPlayer) PlayerFactory.createByType(activity, container, null, 2, "", "");
        listen(player);
        player.configure(URL, null, null);
        createSurface(0);
        // One surface is not enough: no MediaPlayer exists until the second SurfaceView also has
        // its surface.
        assertNull(player.mediaPlayer);
        createSurface(1);
        // Lets the posted prepare run, so "prepared" is logged and the state becomes 1.
        idle();
        assertEquals(1, player.state());
        ShadowMediaPlayer engine = shadowOf(player.mediaPlayer);
        // Buffering start logs "buffering" and buffering end logs "resume"; the server-died error
        // then logs the error text and the action listener's "bufferEmpty", in that order.
        engine.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        engine.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        engine.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(Arrays.asList("prepared", "buffering", "resume",
                "error MEDIA_ERROR_SERVER_DIED, MEDIA_ERROR_IO", "bufferEmpty"), events);
        player.stop();
        // After stop the player reports state 0 again.
        assertEquals(0, player.state());
    }

    @Test
    @Config(shadows = ShadowWidevine.class)
    public void widevineRegistersTheAssetAndAcquiresItsRights() {
        ShadowWidevine.requests.clear();
        AndroidMediaPlayer player = (AndroidMediaPlayer) PlayerFactory.createByType(activity, container, null, 2, "", "");
        // Here the surface exists before configure, and the player is never given a second one.
        createSurface(0);
        // The third argument becomes each request's WVDRMServerKey and URL its WVAssetURIKey.
        player.configure(URL, "widevine", "https://license.example");
        int registration = DrmInfoRequest.TYPE_REGISTRATION_INFO;
        // after the provisioning check
        assertEquals(Arrays.asList(registration + " " + URL + " https://license.example", "process " + registration,
                DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO + " " + URL + " https://license.example",
                "process " + DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO),
                ShadowWidevine.requests.subList(1, ShadowWidevine.requests.size()));
    }

    @Test
    public void videoViewPlayerPlaysPausesAndShowsBackgroundWhenStopped() {
        PlayerHolder.initialize(activity, container, null);
        // Type 3 is the VideoView player, whose VideoView becomes child 0 of the container.
        PlayerHolder.initPlayer(3);
        VideoPlayer player = PlayerHolder.getPlayer();
        listen(player);
        VideoView view = (VideoView) container.getChildAt(0);
        ShadowVideoView shadow = shadowOf(view);
        player.configure(URL, null, null);
        assertEquals(URL, shadow.getVideoURIString());
        // The prepared callback is fired by hand with an engine whose start does nothing, so no
        // real playback is needed.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer() { public void start() { } });
        view.start();
        assertEquals(1, player.state());
        player.pause();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        // Playing again so that stop is checked from a playing view rather than from a paused one.
        view.start();
        player.stop();
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        assertEquals(R.drawable.video_bgnd, shadowOf(view.getBackground()).getCreatedFromResId());
        // Only "prepared" is logged, so pause and stop reach none of the listeners.
        assertEquals(Arrays.asList("prepared"), events);
    }

    private static MediaPlayer.TrackInfo track(int type, String language) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_LANGUAGE, language);
        // TrackInfo has no public constructor, so the (int type, MediaFormat) constructor is
        // called by reflection.
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                ReflectionHelpers.ClassParameter.from(int.class, type), ReflectionHelpers.ClassParameter.from(MediaFormat.class, format));
    }

    @Test
    public void tracksAreListedAndSelectedOnTheMediaPlayer() {
        PlayerHolder.initialize(activity, container, null);
        PlayerHolder.initPlayer(3);
        VideoPlayer player = PlayerHolder.getPlayer();
        listen(player);
        // Four tracks: 0 video, 1 audio "und", 2 audio "fra", 3 subtitle "eng"; getSelectedTrack
        // reports 3 for subtitles and -1 for every other type.
        MediaPlayer engine = new MediaPlayer() {
            public void start() { }
            public TrackInfo[] getTrackInfo() {
                return new TrackInfo[]{track(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"), track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "und"),
                        track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "fra"), track(TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, "eng")};
            }
            public void selectTrack(int index) { events.add("select " + index); }
            public void deselectTrack(int index) { events.add("deselect " + index); }
            public int getSelectedTrack(int type) { return type == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE ? 3 : -1; }
        };
        shadowOf((VideoView) container.getChildAt(0)).getOnPreparedListener().onPrepared(engine);
        // The video track is left out, audio keeps ids 1 and 2 with "und" shown as an empty
        // language, and the subtitle keeps id 3.
        assertEquals("{\"audio\":[{\"id\":1,\"language\":\"\",\"selected\":false},{\"id\":2,\"language\":\"fra\",\"selected\":false}],"
                + "\"subtitles\":[{\"id\":3,\"language\":\"eng\",\"selected\":false}]}", player.getTitle());
        // Traced through the engine: setAspectMode(2) logs "select 2", setVolume(3) logs "select
        // 3", and setVolume(-1) logs "deselect 3", track 3 being the one reported selected for
        // subtitles.
        player.setAspectMode(2);
        player.setVolume(3);
        player.setVolume(-1);
        assertEquals(Arrays.asList("prepared", "select 2", "select 3", "deselect 3"), events);
    }

    /** A 16:9 video fitted into 1000x1000 at (100, 50) is 1000x563, centred at y 268. */
    @Test
    public void setViewportFitsTheVideoIntoThePageRectangle() {
        for (int type : new int[]{2, 3}) {
            // Clears the previous player's view so child 0 is always the view of the player just
            // created.
            container.removeAllViews();
            VideoPlayer player = PlayerFactory.createByType(activity, container, null, type, "", "");
            player.setLayout(100, 50, 1000, 1000, "fit");
            idle();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
            // Height 1000 * 9 / 16 = 562.5 becomes 563, top 50 + (1000 - 563) / 2 = 268.5 becomes
            // 268, and the right margin is 1920 - 100 - 1000 = 820.
            assertEquals(Arrays.asList(100, 268, 1000, 563, 820),
                    Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height, params.rightMargin));
        }
    }

    /** The example of AndroidMediaPlayer.setLayout: a 2000x1100 request at left -20, top -10 on a 1920x1080 parent. */
    @Test
    public void negativeOffsetsCropTheVideo() {
        // Gives the parent its real 1920x1080 size before the players compute clip bounds from it.
        container.layout(0, 0, 1920, 1080);
        for (int type : new int[]{2, 1}) {
            container.removeAllViews();
            VideoPlayer player = PlayerFactory.createByType(activity, container, null, type, "", "");
            player.setLayout(-20, -10, 2000, 1100, "fit");
            idle();
            // The clip starts at (20, 10) in the child's own coordinates, the amounts pushed off
            // the left and top edges.
            assertEquals(new Rect(20, 10, 1840, 1060), container.getChildAt(0).getClipBounds());
            player.setLayout(0, 0, 1920, 1080, "fit");
            idle();
            // A request that fits the screen removes the clip entirely rather than leaving a
            // full-size rectangle.
            assertNull(container.getChildAt(0).getClipBounds());
        }
    }

    /** Type 4 needs a TV input service: DvbPlayerTest. Types other than 1 to 5 go by the device. */
    @Test
    public void factoryBuildsEachType() {
        List<String> agents = new ArrayList<>();
        // Type 0 lies outside 1 to 5, and on this test device it gives Media3Player, as type 5
        // does.
        for (int type : new int[]{1, 2, 3, 5, 0}) {
            agents.add(PlayerFactory.createByType(activity, container, null, type, "", "").getAgent());
        }
        assertEquals(Arrays.asList("Media3Player", "RcMediaPlayer", "VideoViewPlayer", "Media3Player", "Media3Player"), agents);
    }

    @Test
    public void playerHolderSwapsPlayersAndTheBridgeFollows() {
        List<String> page = new ArrayList<>();
        PlayerHolder.initialize(activity, container, null);
        PlayerHolder.initPlayer(3);
        // Built only for its side effects; every PlaybackEvent it dispatches lands in the page
        // list.
        new WebPlayerBridge(activity, new WebBridge() {
            public void sendMessage(String command, String data) { }
            public void dispatchEvent(Valued event) { page.add(event.getValue()); }
            public void loadUrl(String url) { }
            public String evaluateJs(String js, ValueCallback callback) { return null; }
        }, container);
        PlayerHolder.initPlayer(2);
        VideoPlayer player = PlayerHolder.getPlayer();
        assertTrue(player instanceof AndroidMediaPlayer);
        // Swapping to type 2 leaves one child, so the VideoView of type 3 is no longer in the
        // container.
        assertEquals(1, container.getChildCount());
        PlayerHolder.initPlayer(2);
        // Asking again for the type already in use keeps the same instance.
        assertSame(player, PlayerHolder.getPlayer());
        createSurface(0);
        player.configure(URL, null, null);
        idle();
        // Only PLAYBACK_START reaches the page, coming from the player created after the bridge.
        assertEquals(Arrays.asList(PlaybackEvent.PLAYBACK_START.getValue()), page);
    }
}
