/*
 * Robolectric tests of a player that plays TV channels through the TV input framework. A recording
 * object is registered as the tv_input binder service, and the Channels provider answers queries
 * on the TV provider authority, so each session, tune, time-shift and release call the player
 * makes ends up as a string in service.calls. Each test creates the player in a RelativeLayout on
 * a fresh activity and logs its prepared, buffer-empty and error callbacks in events. Tests send
 * session events by calling the captured ITvInputClient with the stored seq, then idle the main
 * looper so that posted work runs before the assertions.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.AttributionSource;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.ITvInputClient;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import api.VideoPlayer;
import app.system.DvbChannel;
import factory.PlayerFactory;

@RunWith(RobolectricTestRunner.class)
public class DvbPlayerTest {

    /** Stand-in for the tv_input system service: records what the player asks of its session. */
    public static class TvInputService {
        /**
         * Holds calls in the order they arrive; the first test compares the whole list, so an
         * extra, missing or reordered call fails it.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Captured in createSession; tests call it to deliver session events to the player.
         */
        ITvInputClient client;
        /**
         * Sequence number from the latest createSession; each client callback passes it back, so
         * after a new session the tests use the newer value.
         */
        int seq;

        public List<TvInputInfo> getTvInputList(int user) { return new ArrayList<>(); }

        /** An input as the service describes it: only its id is read. */
        public TvInputInfo getTvInputInfo(String id, int user) throws Exception {
            // allocateInstance makes a TvInputInfo without running any constructor, so apart from
            // mId every field keeps its default value.
            Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
            TvInputInfo info = (TvInputInfo) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, TvInputInfo.class);
            ReflectionHelpers.setField(info, "mId", id);
            return info;
        }

        public void createSession(ITvInputClient client, String inputId, AttributionSource source, boolean recording, int seq, int user) throws Exception {
            this.client = client;
            this.seq = seq;
            calls.add("session " + inputId);
            // Reports the session as created before createSession returns, with a fresh Binder as
            // its token and the caller's own seq.
            client.onSessionCreated(inputId, new Binder(), null, seq);
        }

        /**
         * The recording methods keep only a label with the URI or the millisecond position;
         * tokens, params and user ids are ignored.
         */
        public void tune(IBinder token, Uri uri, Bundle params, int user) { calls.add("tune " + uri); }

        public void timeShiftPlay(IBinder token, Uri uri, int user) { calls.add("timeShiftPlay " + uri); }

        public void timeShiftSeekTo(IBinder token, long ms, int user) { calls.add("seek " + ms); }

        public void timeShiftPause(IBinder token, int user) { calls.add("pause"); }

        public void releaseSession(IBinder token, int user) { calls.add("release"); }
    }

    /** Stand-in for the TV provider's channel table. */
    public static class Channels extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * Ignores the selection and returns the same two rows for every query: ids 7 and 8,
         * numbers 101 and 102, both on input1. MatrixCursor rejects a row whose length differs
         * from the column count, so callers must ask for exactly three columns, and the values
         * follow the projection's order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "101", "input1"});
            cursor.addRow(new Object[]{8L, "102", "input1"});
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    TvInputService service = new TvInputService();
    Activity activity;
    RelativeLayout container;
    VideoPlayer player;
    List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Calls on the proxy go to the recorder's method with the same name and parameters.
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class,
                ReflectionHelpers.createDelegatingProxy(ITvInputManager.class, service));
        // Registers Channels under TvContract.AUTHORITY, so channel lookups from the player and
        // from DvbChannel.find reach these rows.
        Robolectric.setupContentProvider(Channels.class, TvContract.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        player = PlayerFactory.createByType(activity, container, null, 4, "", "");
        player.setPreparedListener(() -> events.add("prepared"));
        player.setActionListener(() -> events.add("bufferEmpty"));
        // Error reasons are logged after an error prefix, for example error WEAK_SIGNAL.
        player.setUrlListener(reason -> events.add("error " + reason));
    }

    /**
     * Plays channel 101 and then reports its video as available, idling after each step so the
     * player's posted work runs before the next event.
     */
    private void tuneAndShowVideo() throws Exception {
        player.configure("dvb:101", null, null);
        idle();
        service.client.onVideoAvailable(service.seq);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tunesTimeShiftsAndStops() throws Exception {
        // Before any tuning, the buffer figure is 0.
        assertEquals(0, player.getBufferPercent());
        tuneAndShowVideo();
        assertTrue(player.isPlaying());
        service.client.onTimeShiftStartPositionChanged(1000, service.seq);
        // positions are epoch milliseconds, read in seconds
        service.client.onTimeShiftCurrentPositionChanged(1_700_000_000_000L, service.seq);
        idle();
        // 1_700_000_000_000 ms read in seconds gives 1_700_000_000 for both the duration and the
        // buffer figure; the start position of 1000 ms does not lower either of them.
        assertEquals(1_700_000_000, player.getDuration());
        assertEquals(1_700_000_000, player.getBufferPercent());
        // before the buffer start: stays live, and the channel is not tuned again
        player.configure("dvb:101?position=500", null, null);
        // The expected calls hold one timeShiftPlay and one seek to 5000, both after the single
        // tune, with no second tune.
        player.configure("dvb:101?position=5000", null, null);
        player.pause();
        // pause adds a pause call; stop then ends the session with release.
        player.stop();
        idle();
        assertFalse(player.isPlaying());
        player.start(); // after the app comes back: the channel again
        idle();
        // A stop after start releases again, and playing the same channel once more opens a third
        // session and tunes it; the list ends with that tune and has no time-shift call.
        player.stop();
        player.configure("dvb:101", null, null); // the page plays it again
        idle();
        // The expected URIs use row id 7, the provider's row with number 101.
        String channel = TvContract.buildChannelUri(7).toString();
        assertEquals(Arrays.asList("session input1", "tune " + channel, "timeShiftPlay " + channel, "seek 5000",
                "pause", "release", "session input1", "tune " + channel, "release", "session input1", "tune " + channel), service.calls);
    }

    @Test
    public void anotherChannelAfterAPausePlays() throws Exception {
        tuneAndShowVideo();
        service.client.onTimeShiftStartPositionChanged(1000, service.seq);
        idle();
        player.pause();
        player.configure("dvb:102", null, null);
        idle();
        // Uses whatever seq the latest createSession stored, so the event is addressed to the
        // current session.
        service.client.onVideoAvailable(service.seq);
        idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void reportsTuningAndWeakSignal() throws Exception {
        tuneAndShowVideo();
        // Tuning is reported before weak signal. The expected events map tuning to bufferEmpty and
        // weak signal to an error with reason WEAK_SIGNAL, both after the earlier prepared.
        service.client.onVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING, service.seq);
        service.client.onVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL, service.seq);
        idle();
        assertEquals(Arrays.asList("prepared", "bufferEmpty", "error WEAK_SIGNAL"), events);
        assertFalse(player.isPlaying());
    }

    @Test
    public void listsTracksWithPreferredAudioSelected() throws Exception {
        // The default locale is set to the UK before tuning; with it, the English audio track is
        // the one expected to be selected.
        Locale.setDefault(Locale.UK);
        tuneAndShowVideo();
        // The tracks arrive out of id order and include a video track, which takes a number but
        // appears in neither list.
        service.client.onTracksChanged(new ArrayList<>(Arrays.asList(
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, "s1").setLanguage("eng").build(),
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "a2").setLanguage("eng").build(),
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_VIDEO, "v1").build(),
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "a1").setLanguage("deu").build())), service.seq);
        idle();
        // sorted by track id, numbered from 1: a1, a2, s1, v1
        JSONObject tracks = new JSONObject(player.getTitle());
        assertEquals("[{\"id\":1,\"language\":\"deu\",\"selected\":false},{\"id\":2,\"language\":\"eng\",\"selected\":true}]",
                tracks.getJSONArray("audio").toString());
        // The English subtitle is not selected even though its language is English; only the audio
        // track is expected to be preselected.
        assertEquals("[{\"id\":3,\"language\":\"eng\",\"selected\":false}]", tracks.getJSONArray("subtitles").toString());
    }

    @Test
    public void setViewportPlacesTheTvView() {
        // Fitting into 1000x1000 at (100, 50) gives 1000x563 at top 268, which matches a 16:9
        // ratio: 1000 / (16/9) rounds to 563, and (1000 - 563) / 2 = 218 is added to 50.
        player.setLayout(100, 50, 1000, 1000, "fit");
        // Child 0 is the view the player added to the container.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        assertEquals(Arrays.asList(100, 268, 1000, 563), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        player.release();
        player.setLayout(100, 50, 1000, 1000, "fit"); // no view any more: nothing to place
        // Idling runs anything that setLayout posted, so a failure after release would show up in
        // this test.
        idle();
    }

    @Test
    public void dvbUrlNamesChannelAndPosition() {
        // The id is the part between dvb: and the query. The position comes from the position
        // parameter and is -1 when that parameter is missing or not a number.
        assertEquals("101", DvbChannel.idFromUrl("dvb:101?position=5000"));
        assertEquals(5000, DvbChannel.positionFromUrl("dvb:101?position=5000"));
        assertEquals(-1, DvbChannel.positionFromUrl("dvb:101"));
        assertEquals(-1, DvbChannel.positionFromUrl("dvb:101?position=x"));
        // The provider ignores the selection, so find must match the number itself among the rows;
        // 103 is in neither row and gives null.
        assertEquals("input1", DvbChannel.find("102").getInputId());
        assertEquals(null, DvbChannel.find("103"));
    }
}
