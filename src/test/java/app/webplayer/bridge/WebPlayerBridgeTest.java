/*
 * Robolectric tests of the object MainActivity adds to its WebView as the JavaScript interface
 * "rcPlayer", called directly as the page would call it. start builds a fresh MainActivity with
 * serial SN123 and takes the bridge from the shadow WebView; each test then checks the effect
 * through a shadowed service: audio, window, connectivity, settings, the codec list, sent
 * broadcasts or the log URLs collected by LogCapture. Two tests build a second MainActivity to
 * show that key values and the bb version outlive one activity instance.
 */
package app.webplayer.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.player.PlayerHolder;
import app.system.AppState;
import bg.brasano.csw.tv.R;
import bg.brasano.rc.tv.MainActivity;
import logging.LogCapture;

@RunWith(RobolectricTestRunner.class)
public class WebPlayerBridgeTest {

    private MainActivity activity;
    private WebPlayerBridge rcPlayer;

    @Before
    public void start() {
        // Set before the activity is built so the bridge reads this serial.
        ShadowBuild.setSerial("SN123");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rcPlayer = (WebPlayerBridge) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("rcPlayer");
    }

    private Intent lastBroadcast() {
        // The application's sent broadcasts in order; the last one belongs to the most recent
        // bridge call, and the call fails if none was sent.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void deviceFactsAndIdsComeFromTheDevice() throws Exception {
        JSONObject info = new JSONObject(rcPlayer.getDeviceInfo());
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertEquals("SN123", info.getString("serialNumber"));
        assertEquals("SN123", rcPlayer.getDeviceSerialNumber());
        // The overload with true adds the current player's agent, here the default Media3Player.
        assertEquals("Media3Player", new JSONObject(rcPlayer.getDeviceInfo(true)).getString("player"));
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), rcPlayer.getAndroidDeviceId());
        String idd = rcPlayer.getAndroidIDD();
        assertEquals(36, idd.length());
        // A second call returns the same 36-character value, so it is not made anew on each call.
        assertEquals(idd, rcPlayer.getAndroidIDD());
        assertEquals("MainActivity", rcPlayer.getLaunchingActivityTag());
        // The host name is resolved, giving the loopback address for "localhost".
        assertEquals("127.0.0.1", rcPlayer.getHostIPAddress("localhost", false));

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("dec.aac").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        // An encoder for the same type is added so the result shows that only decoders are listed;
        // the expected JSON writes the slash escaped.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("enc.aac").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true).build()).build());
        assertEquals("[{\"name\":\"dec.aac\",\"types\":[\"audio\\/mp4a-latm\"]}]", rcPlayer.getDeviceCodecs());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_MOBILE network is named "mobile" by getNetworkType but "cellular" by
        // connectionType.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("mobile", rcPlayer.getNetworkType());
        assertEquals("cellular", rcPlayer.connectionType());
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the type is "none" rather than null.
        assertEquals("none", rcPlayer.getNetworkType());
    }

    @Test
    public void volumeMuteBrightnessAndBackgroundFollowThePage() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The page gives volume in percent, scaled to the stream's range: for a maximum of 15, 50
        // becomes round(7.5) = 8.
        rcPlayer.setVolume(50);
        assertEquals(Math.round(max / 2.0), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(50, rcPlayer.getVolume());
        // One volume step in percent, so 100 / max.
        assertEquals(100f / max, rcPlayer.getVolumeStep(), 0.001);
        rcPlayer.mute(1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(rcPlayer.isMute());
        // Unmuting puts back the volume held before mute, not zero or the maximum.
        rcPlayer.mute(0);
        assertEquals(Math.round(max / 2.0), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        rcPlayer.setBrightness(40);
        // The brightness change is posted to the main thread, so it shows in the window only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        // Percent 40 becomes window brightness 0.4, and getBrightness turns it back into 40.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals(40f, rcPlayer.getBrightness(), 0.001);

        rcPlayer.setBackgroundColor("#ff0000");
        shadowOf(Looper.getMainLooper()).idle();
        // "#ff0000" becomes the opaque color 0xffff0000 on the background view.
        assertEquals(0xffff0000, ((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor());
        // A color the parser does not know leaves the background as it was.
        rcPlayer.setBackgroundColor("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xffff0000, ((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor());
    }

    @Test
    public void keyValuesAreKeptPerNamespaceAcrossStarts() {
        // Each namespace holds one JSON object whose fields are read back one key at a time.
        rcPlayer.setKeyValue("user", "{\"lang\":\"bg\",\"pin\":\"1234\"}");
        rcPlayer.setKeyValue("ui", "{\"lang\":\"en\"}");
        rcPlayer.setKeyValue("bad", "not json");

        // A second MainActivity reads what the first wrote, so the values are stored beyond one
        // activity instance.
        WebPlayerBridge next = (WebPlayerBridge) shadowOf((WebView) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.webview)).getJavascriptInterface("rcPlayer");
        assertEquals("bg", next.getKeyValue("user", "lang"));
        assertEquals("1234", next.getKeyValue("user", "pin"));
        assertEquals("en", next.getKeyValue("ui", "lang"));
        // A key missing from a stored namespace gives null.
        assertNull(next.getKeyValue("ui", "pin"));
        assertNull(next.getKeyValue("none", "lang"));
        // The namespace given invalid JSON reads back as null, the same as a namespace never set.
        assertNull(next.getKeyValue("bad", "lang"));
    }

    @Test
    public void systemActionsReachTheDevice() {
        rcPlayer.onStandByModeChange("enter");
        assertEquals("bg.brasano.rc.tv.STAND_BY_MODE", lastBroadcast().getAction());
        // "enter" sends the stand-by broadcast with state true and "cancel" sends it with state
        // false.
        assertTrue(lastBroadcast().getBooleanExtra("state", false));
        rcPlayer.onStandByModeChange("cancel");
        assertFalse(lastBroadcast().getBooleanExtra("state", true));
        // After cancel, the screen-off timeout is 1800000 ms, that is 30 minutes.
        assertEquals(1800000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

        rcPlayer.rebootDevice();
        assertEquals("bg.brasano.updater.REBOOT_DEVICE", lastBroadcast().getAction());

        WebView webView = activity.findViewById(R.id.webview);
        // A different URL is loaded first so the assertion shows reloadHome went back to the home
        // page.
        webView.loadUrl("https://portal.example/other");
        rcPlayer.reloadHome();
        // reloadHome posts its load to the main thread, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://portal.example/bb/prod", shadowOf(webView).getLastLoadedUrl());

        rcPlayer.exit();
        // exit moves the task to the back rather than finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void eventInfoAndBbVersionGoToTheRemoteLog() throws Exception {
        // Created before the calls so it collects the log URLs they send.
        LogCapture log = new LogCapture();
        rcPlayer.setBbVersion("1.2.3.45M");
        // The number kept is 45, from the last dotted part "45M".
        assertEquals(45, app.system.AppState.bbVersionNumber);
        rcPlayer.sendEventInfoStart("{\"event\":\"zap\"}");
        rcPlayer.sendEventInfoEnd("{\"event\":\"zap-end\"}");

        List<String> urls = log.urls();
        assertEquals(2, urls.size());
        // Each message is "EventInfoStart:" or "EventInfoEnd:" plus the page's JSON,
        // percent-encoded into the message parameter.
        assertTrue(urls.get(0), urls.get(0).contains("&message=EventInfoStart%3A%7B%22event%22%3A%22zap%22%7D&"));
        // Event info is sent with type info, and every URL carries the page's version as the bb
        // parameter.
        assertTrue(urls.get(0), urls.get(0).endsWith("&type=info&bb=1.2.3.45M"));
        assertTrue(urls.get(1), urls.get(1).contains("&message=EventInfoEnd%3A"));

        // The version is kept for the next start's log.
        logging.Logger.getInstance().setExtraData("0");
        // The logger's extra data was overwritten above, so the bb value after the restart has to
        // come from what the new activity's start puts back.
        Robolectric.buildActivity(MainActivity.class).setup();
        log = new LogCapture();
        logging.Logger.getInstance().error("T", "after restart");
        assertTrue(log.urls().get(0).endsWith("&bb=1.2.3.45M"));
    }

    @Test
    public void toolkitTestReportsViewPlayerAndPage() {
        WebView webView = activity.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://portal.example/bb/prod");
        // The pause callback from the page sets the front view reported as "apppause".
        rcPlayer.eventDispatcherCallback("onAppPause");
        String report = rcPlayer.toolkitTest();
        assertTrue(report, report.contains("frontViewName:apppause"));
        assertTrue(report, report.contains("getPlayerName:Media3Player"));
        assertTrue(report, report.contains("url: https://portal.example/bb/prod"));
    }

    @Test
    public void pageChoosesThePlayerAndOperatorRulesOverrideIt() {
        // The page sees two choices with ids "1" and "2", which setCurrentPlayer maps to
        // Media3Player and RcMediaPlayer.
        assertEquals("[{\"name\":\"ExoPlayer\",\"id\":\"1\"},{\"name\":\"RcPlayer\",\"id\":\"2\"}]", rcPlayer.getAvailablePlayers());
        rcPlayer.setCurrentPlayer("2");
        assertEquals("RcMediaPlayer", PlayerHolder.getPlayer().getAgent());
        rcPlayer.setCurrentPlayer("1");
        assertEquals("Media3Player", PlayerHolder.getPlayer().getAgent());

        AppState.setServerUrl(activity, "https://tv.eta.example/bb/prod");
        // With this server URL set, play chooses the player from the stream: a udp URL gives
        // RcMediaPlayer although the page last chose id 1.
        rcPlayer.play("udp://@stream");
        assertEquals("RcMediaPlayer", PlayerHolder.getPlayer().getAgent());
        rcPlayer.play("https://cdn.example/live.m3u8");
        // An https stream switches back to Media3Player.
        assertEquals("Media3Player", PlayerHolder.getPlayer().getAgent());
    }

    @Test
    public void viewportPutsThePlayerInFrontOfOrBehindThePage() {
        View background = activity.findViewById(R.id.background);
        View page = activity.findViewById(R.id.main_content);
        ViewGroup root = (ViewGroup) page.getParent();
        rcPlayer.setViewport(0, 0, 640, 360, "fit", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Later children of a ViewGroup draw on top, so true puts the player's background view in
        // front of the page.
        assertTrue(root.indexOfChild(background) > root.indexOfChild(page));
        rcPlayer.playerBringToBack();
        shadowOf(Looper.getMainLooper()).idle();
        // playerBringToBack moves the page back in front of the background view.
        assertTrue(root.indexOfChild(page) > root.indexOfChild(background));

        rcPlayer.setScreenOrientation("portrait");
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The width reported to the page is the display width in pixels.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, rcPlayer.getScreenWidth());
    }
}
