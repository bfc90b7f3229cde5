/*
 * Robolectric tests of MainActivity and TvActivity as a whole: the start page, the bridge and
 * default player, the messaging-hub receiver and ping, keys sent to the page as JavaScript, back
 * presses and lifecycle events. freshProcess resets selected statics by reflection before each
 * test, because all tests share one JVM. Most checks read the last JavaScript the shadow WebView
 * evaluated, after idling the main looper so posted evaluations have run. Timed steps are advanced
 * with ShadowLooper.idleMainLooper instead of being waited for; only the session stats, sent from
 * another thread, are polled with short sleeps.
 */
package bg.brasano.rc.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.player.PlayerHolder;
import com.brasano.webview.commandsReceiver;
import app.webplayer.bridge.WebPlayerBridge;
import bg.brasano.csw.tv.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowWebView web;

    @Before
    public void freshProcess() throws Exception {
        // A new process: the per-process statics of the activities start empty again.
        for (String name : new String[] {"statsLogger", "keyMappings"}) {
            // getDeclaredField throws if a field is renamed, so every test would then fail here in
            // setup.
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            // Null receiver because the fields are static.
            field.set(null, null);
        }
        Field paused = MainActivity.class.getDeclaredField("paused");
        paused.setAccessible(true);
        paused.setBoolean(null, false);
        Field pong = commandsReceiver.class.getDeclaredField("lastPongTime");
        pong.setAccessible(true);
        // Zero clears the time recorded from a previous test's hub reply.
        pong.setLong(null, 0);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = shadowOf((WebView) activity.findViewById(R.id.webview));
        // Runs the tasks posted while the activity started, such as the first JavaScript calls.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastJs() {
        idle();
        // Null until the page has been sent any JavaScript, which is why the polling loops wrap it
        // in String.valueOf.
        return web.getLastEvaluatedJavascript();
    }

    /** Keeps what the activity asks of WebView debugging. */
    @Implements(WebView.class)
    public static class DebuggingShadowWebView extends ShadowWebView {
        /**
         * A Boolean rather than a boolean, so null means never called and FALSE means called with
         * false.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadowWebView.class)
    public void mainActivityStartsThePortalWithBridgePlayerAndHub() throws Exception {
        start();
        // The test build is not debuggable, so remote WebView debugging stays off.
        assertEquals(Boolean.FALSE, DebuggingShadowWebView.debugging);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        assertEquals("https://portal.example/bb/prod", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("rcPlayer") instanceof WebPlayerBridge);
        assertEquals("Media3Player", PlayerHolder.getPlayer().getAgent());
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("bg.brasano.MessagingHubCmd")));

        // The session stats go to the page from the background thread.
        for (int i = 0; i < 100 && !String.valueOf(lastJs()).contains("sessionStats"); i++)
            Thread.sleep(20);
        // Every call to the page is guarded by a typeof check, so a page without rcmw.onMessage
        // ignores it.
        assertTrue(lastJs(), lastJs().startsWith("if(typeof(rcmw.onMessage) == 'function') rcmw.onMessage(\"sessionStats\", \"{\\\"session\\\":"));

        // The launcher is pinged a second later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first broadcast the application sent is the ping, addressed only to the launcher
        // package.
        Intent ping = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("bg.brasano.MessagingHubCmd", ping.getAction());
        assertEquals("bg.brasano.launcher", ping.getPackage());
        assertEquals("ping", ping.getStringExtra("message"));
    }

    @Test
    public void tvActivityStartsItsOwnPortalAndFollowsTheLifecycle() throws Exception {
        ActivityController<TvActivity> tvController = Robolectric.buildActivity(TvActivity.class).setup();
        web = shadowOf((WebView) tvController.get().findViewById(R.id.webview));
        // TvActivity loads its own start URL, not MainActivity's.
        assertEquals("https://provision.tv-provider.example/bb/prod", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("rcPlayer") instanceof WebPlayerBridge);
        assertNotNull(PlayerHolder.getPlayer());

        tvController.pause().stop();
        // Pause and stop send onAppPause to the page and also pause the WebView itself.
        assertTrue(lastJs().endsWith("rcmw.dispatchEvent(\"onAppPause\")"));
        assertTrue(web.wasOnPauseCalled());
        tvController.restart().resume();
        assertTrue(lastJs().endsWith("rcmw.dispatchEvent(\"onAppResume\")"));
        assertTrue(web.wasOnResumeCalled());

        // A recreated activity's page gets the session stats.
        tvController.pause().stop().destroy();
        // The new activity goes only through create, and web now points at its WebView, so lastJs
        // reads the new page.
        web = shadowOf((WebView) Robolectric.buildActivity(TvActivity.class).create().get().findViewById(R.id.webview));
        for (int i = 0; i < 100 && !String.valueOf(lastJs()).contains("sessionStats"); i++)
            Thread.sleep(20);
        assertTrue(String.valueOf(lastJs()).contains("rcmw.onMessage(\"sessionStats\""));
    }

    @Test
    public void pageFinishedHidesLoadingTellsPageAndConnectsHub() {
        start();
        // Called by hand with the URL just loaded, as the WebView would do once the page is done.
        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.webview), web.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertEquals("if(typeof(rcmw.dispatchEvent) == 'function') rcmw.dispatchEvent(\"onPageFinished\")", lastJs());

        // The hub connect call is delayed, so it runs only after five seconds have passed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("if(typeof(rcmw.connectToMessagingHub) == 'function') rcmw.connectToMessagingHub()", lastJs());
    }

    @Test
    public void logoutReloadsStartPageAndFullScreenVideoCoversPage() {
        start();
        WebView webView = activity.findViewById(R.id.webview);
        // A finished page whose path is the logout page, even with a query, makes the activity
        // load the start page again and show the loading view.
        web.getWebViewClient().onPageFinished(webView, "https://portal.example/bb/logout?x=1");
        idle();
        assertEquals("https://portal.example/bb/prod", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());

        View video = new View(activity);
        FrameLayout target = activity.findViewById(R.id.target_view);
        // The full-screen view goes into target_view and the main content is hidden;
        // onHideCustomView reverses both.
        web.getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(View.VISIBLE, target.getVisibility());
        assertEquals(video, target.getChildAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.main_content).getVisibility());
        web.getWebChromeClient().onHideCustomView();
        assertEquals(View.GONE, target.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void remoteKeysReachThePageWithValueAndCode() {
        start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO));
        // The page receives a numeric value and a name for each key; KEYCODE_INFO becomes 73 and
        // "info".
        assertEquals("if(typeof(rcmw.dispatchKey) == 'function') rcmw.dispatchKey(73, \"info\")", lastJs());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // System keys such as volume and back are forwarded as well, with values from 10001 up.
        assertTrue(lastJs().endsWith("rcmw.dispatchKey(10001, \"volumeUp\")"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(lastJs().endsWith("rcmw.dispatchKey(10004, \"backKey\")"));
        // Key 0 is told apart by scan code and source.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 0, 0, 0, 0, 388, 0, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD));
        assertTrue(lastJs().endsWith("rcmw.dispatchKey(10012, \"mousenexbox\")"));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 0, 0, 0, 0, 70, 0, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD));
        assertTrue(lastJs().endsWith("rcmw.dispatchKey(10014, \"browsernexbox\")"));
    }

    /** KeyRemap_Acme_box_2 (res/values) maps MENU with scan code 139 to the EPG key. */
    @Test
    public void deviceRemapOverridesBuiltInKeys() {
        // Set before start so the activity looks up the remap for this manufacturer and model.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("box-2");
        start();
        // Key code MENU with scan code 139, the last constructor argument.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0, 0, 0, 139));
        assertTrue(lastJs().endsWith("rcmw.dispatchKey(116, \"epg\")"));
        // The same key code with another scan code keeps its built-in meaning.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0, 0, 0, 1));
        assertTrue(lastJs().endsWith("rcmw.dispatchKey(10003, \"menuKey\")"));
    }

    @Test
    public void backClosesOnlyOnASecondPressWithinTwoSeconds() {
        start();
        activity.onBackPressed();
        // The first press shows a toast and keeps the activity open.
        assertEquals("Натиснете Back отново.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moving the clock 2.1 seconds past the first press lets the window lapse, so the next
        // press counts as a first one.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second press inside the window finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopPausesAndStartResumesPlayerAndPage() {
        start();
        WebPlayerBridge rcPlayer = (WebPlayerBridge) web.getJavascriptInterface("rcPlayer");
        rcPlayer.play("https://cdn.example/live/a.m3u8");
        // Playback starts through posted work, so the player is checked only after idling.
        idle();
        assertTrue(rcPlayer.isPlaying());

        controller.pause().stop();
        // Stopping the activity stops playback as well as notifying the page.
        assertFalse(rcPlayer.isPlaying());
        assertTrue(lastJs().endsWith("rcmw.dispatchEvent(\"onAppPause\")"));
        assertTrue(web.wasOnPauseCalled());

        // A hub command comes with the intent and the page finishes while stopped: the restarted
        // player's ready runnable dispatches the queue.
        activity.setIntent(new Intent().putExtra("sender", "hub").putExtra("message", "open-tv"));
        // The page finishes while the activity is stopped, with the hub command waiting in the
        // activity's intent.
        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.webview), web.getLastLoadedUrl());
        controller.restart().resume();
        assertTrue(lastJs().endsWith("rcmw.dispatchEvent(\"onAppResume\")"));
        assertTrue(web.wasOnResumeCalled());
        // Half a second is enough for the queued hub command to be dispatched after the restart.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The message goes to the page as the first argument, with an empty second argument.
        assertTrue(lastJs().endsWith("rcmw.executeMessagingHubCmd(\"open-tv\", \"\")"));

        controller.pause().stop().destroy();
        assertTrue(lastJs().endsWith("rcmw.dispatchEvent(\"onAppDestroy\")"));
        // Destroying the activity unregisters the hub receiver it registered on start.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("bg.brasano.MessagingHubCmd")));
    }
}
