/*
 * Robolectric tests that drive the main activity with broadcasts and key events, then check the
 * JavaScript it runs in its web view and the broadcasts it sends back. Each test starts with a
 * newly set-up activity, and start() keeps its shadowed web view and "rcPlayer" bridge. Before
 * that, start() empties the pending-command queue, which is reached through its class and so
 * outlives any one activity. Each helper sends its input and then idles the main looper, so
 * receivers and posted work have finished before a test reads the last script or broadcast. The
 * foreground state is faked by replacing the activity manager's list of processes.
 */
package com.brasano.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import app.webplayer.bridge.WebPlayerBridge;
import bg.brasano.csw.tv.R;
import bg.brasano.rc.tv.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private MainActivity activity;
    private ShadowWebView web;
    private WebPlayerBridge rcPlayer;

    @Before
    public void start() {
        // The queue is read through the class, not an activity, so commands queued in an earlier
        // test would otherwise change the size checks in the queueing test.
        commandsReceiver.pendingCommands.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf((WebView) activity.findViewById(R.id.webview));
        rcPlayer = (WebPlayerBridge) web.getJavascriptInterface("rcPlayer");
        // Runs the tasks that setup left on the main looper, so script evaluated during start-up
        // is not taken for the result of a test step.
        idle();
    }

    /**
     * Runs every main-looper task that is due now, without moving the clock forward; the pong test
     * advances time separately.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first because the script may only be evaluated by a posted task. Only the most recent
     * script is returned, so earlier scripts from the same step cannot be seen.
     */
    private String lastJs() {
        idle();
        return web.getLastEvaluatedJavascript();
    }

    /**
     * The extra is only meaningful where the receiver reads it; the connectivity test passes a
     * dummy "x".
     */
    private void send(String action, String extra, String value) {
        Intent intent = new Intent(action).putExtra(extra, value);
        activity.sendBroadcast(intent);
        idle();
    }

    /**
     * Builds the hub intent with the launcher as package name, "hub" as sender, the text and a
     * long message id. The first test shows that the receiver uses the id to spot repeats.
     */
    private void hubCommand(String message, long id) {
        activity.sendBroadcast(new Intent("bg.brasano.MessagingHubCmd").putExtra("packageName", "bg.brasano.launcher")
                .putExtra("sender", "hub").putExtra("message", message).putExtra("messageID", id));
        idle();
    }

    /**
     * Throws if nothing has been broadcast yet. The list holds everything the application has
     * broadcast, including the activity's own requests.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private void setForeground(boolean foreground) {
        // A single process entry under the app's package; only its importance differs between
        // foreground and background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void hubCommandRunsInThePageAndIsAnsweredOnce() {
        setForeground(true);
        hubCommand("openUrl:a.example?\"q\"", 7);
        // In the foreground the message is split at the colon into a name and an argument. Double
        // quotes in the argument become single quotes, so the generated string literal stays
        // closed, and the web-enabled flag stays false.
        assertEquals("if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(\"openUrl\", \"a.example?'q'\")", lastJs());
        assertFalse(rcPlayer.getMessagingHubWebEnabled());

        // Giving the evaluation callback a result is what sends the response. The raw value,
        // quotes included, goes out to the launcher package with id 7 echoed back.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"done\"");
        Intent response = lastBroadcast();
        assertEquals("bg.brasano.MessagingHubCmdResponse", response.getAction());
        assertEquals("bg.brasano.launcher", response.getPackage());
        assertEquals("\"done\"", response.getStringExtra("response"));
        assertEquals(7, response.getLongExtra("messageID", 0));

        // The same message id again is not run a second time.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO));
        // Whatever script is last after the INFO key press acts as a marker; running id 7 a second
        // time would replace it.
        String marker = lastJs();
        hubCommand("openUrl:a.example", 7);
        assertEquals(marker, lastJs());
    }

    @Test
    public void commandInTheBackgroundIsQueuedOnceAndRunWhenThePageAsks() {
        // A background command is not run here. The receiver answers "app activating", starts an
        // activity in the app's own package and queues the command. The repeat of id 8 is dropped,
        // so one entry stays.
        setForeground(false);
        hubCommand("open-tv:", 8);
        hubCommand("open-tv:", 8);
        assertEquals("app activating", lastBroadcast().getStringExtra("response"));
        assertEquals(activity.getPackageName(), shadowOf(activity.getApplication()).getNextStartedActivity().getPackage());
        assertEquals(1, commandsReceiver.pendingCommands.size());
        // Another message id is queued too.
        hubCommand("open-tv:", 10);
        assertEquals(2, commandsReceiver.pendingCommands.size());

        setForeground(true);
        // In the foreground the page pulls the queue. The answer joins each queued message with a
        // trailing comma (ids 8 and 10 give "open-tv:,open-tv:,"), and each message runs in the
        // page with an empty argument. The queue ends empty.
        assertEquals("open-tv:,open-tv:,", rcPlayer.processMessagingHubPendingMessages());
        assertEquals("if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(\"open-tv\", \"\")", lastJs());
        assertTrue(commandsReceiver.pendingCommands.isEmpty());
    }

    @Test
    public void reloadHomeCommandReloadsTheStartPage() {
        // Loading another page first shows that reloadHome loads the start page, not the current
        // one; it answers "ok".
        setForeground(true);
        ((WebView) activity.findViewById(R.id.webview)).loadUrl("https://portal.example/other");
        hubCommand("reloadHome", 9);
        assertEquals("https://portal.example/bb/prod", web.getLastLoadedUrl());
        assertEquals("ok", lastBroadcast().getStringExtra("response"));
    }

    @Test
    public void launcherAppListReachesThePageWholeAndInChunks() {
        // The request goes as a broadcast to the launcher package with the sort order passed
        // through; the list comes back in the broadcasts below.
        rcPlayer.getAppsList("name");
        Intent request = lastBroadcast();
        assertEquals("bg.brasano.launcher.GET_APPS_LIST", request.getAction());
        assertEquals("bg.brasano.rc.launcher", request.getPackage());
        assertEquals("name", request.getStringExtra("sortOrder"));

        send("bg.brasano.launcher.RETURN_APPS_LIST", "data", "[{\"a\":1}]");
        // A whole list reaches the page as a refreshAppList message, with its quotes
        // backslash-escaped inside the script's string literal.
        assertEquals("if(typeof(rcmw.onMessage) == 'function') rcmw.onMessage(\"refreshAppList\", \"[{\\\"a\\\":1}]\")", lastJs());

        send("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START", "data", "");
        send("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK", "data", "[1,2]");
        send("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK", "data", "[3]");
        send("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END", "data", "[4]");
        // The start chunk carries no data. The chunks [1,2] and [3] and the end chunk's [4] reach
        // the page as one array, with a space on each side.
        assertEquals("if(typeof(rcmw.onMessage) == 'function') rcmw.onMessage(\"refreshAppList\", \" [1,2,3,4] \")", lastJs());

        // Start and end chunks alone.
        send("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START", "data", "");
        send("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END", "data", "[5]");
        // Only [5] arrives, so the end chunk's own data is included and nothing from the previous
        // chunked list carries over.
        assertEquals("if(typeof(rcmw.onMessage) == 'function') rcmw.onMessage(\"refreshAppList\", \" [5] \")", lastJs());
    }

    @Test
    public void connectivityChangesReachThePage() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The event follows the connectivity manager's active network, here connected Ethernet;
        // the broadcast's dummy extra plays no part.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        send(ConnectivityManager.CONNECTIVITY_ACTION, "x", "");
        assertEquals("if(typeof(rcmw.dispatchEvent) == 'function') rcmw.dispatchEvent(\"ethernetConnection\")", lastJs());

        // With no active network the page gets noConnection; only the end of the script is
        // compared.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(ConnectivityManager.CONNECTIVITY_ACTION, "x", "");
        assertTrue(lastJs().endsWith("rcmw.dispatchEvent(\"noConnection\")"));
    }

    @Test
    public void pongStopsThePageConnectingToTheHub() {
        // After a pong with id 0, a finished page evaluates its script, and six more seconds of
        // main-looper time evaluate nothing further.
        hubCommand("pong", 0);
        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.webview), web.getLastLoadedUrl());
        String finished = lastJs();
        // Unlike idle(), this moves the clock forward and runs the tasks that fall due within
        // those six seconds.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(finished, lastJs());
    }
}
