/*
 * Hosts a WebView and ties it to native video playback, remote-control input and command
 * broadcasts. onCreate builds the URLs, initialises AppState and logging, then creates the
 * PlayerController, one shared AmbientCallbacks dispatcher, the player through PlayerHolder, the
 * rcPlayer JavaScript interface and the command and network receivers. Key events pass through
 * dispatchKeyEvent (device remaps, then fixed key codes) and then onKeyDown, and each match is
 * turned into a RemoteKey sent through the dispatcher. The lifecycle callbacks forward app events
 * to the page, stop and restart the player, keep the network receiver registered only while
 * resumed, and shut the controller down in onStop. The static fields outlive a single activity
 * instance.
 */
package bg.brasano.rc.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import bg.brasano.csw.tv.R;

import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;
import com.brasano.webview.commandsReceiver;

import session.AppSession;

import app.device.DeviceInfo2;

import java.util.ArrayList;
import java.util.Iterator;

import api.WebBridge;
import api.VideoPlayer;

import app.player.PlayerHolder;

import app.webplayer.bridge.AmbientCallbacks;
import app.webplayer.bridge.PlayerController;
import app.webplayer.bridge.WebPlayerBridge;

import events.AppEvent;
import events.RemoteKey;

import logging.Logger;

import app.system.AppState;
import app.system.DvbChannel;

public class MainActivity extends Activity {

    private static final String tag = "MainActivity";
    /**
     * serverUrl and logUrl are derived from this value when the class loads, so onCreate rewrites
     * the scheme of each one separately; logoutUrl is final and is not part of that rewrite.
     */
    private static String baseUrl = "https://portal.example";
    /**
     * onCreate overwrites this with the client_name string resource before it is used for the
     * scheme check and the log name.
     */
    private static String clientName = "@string/client_name";

    /**
     * Read by configurePlayerMode and handed to PlayerController and AppState.setServerUrl, so any
     * scheme rewrite has to happen before those calls.
     */
    public static String serverUrl = baseUrl+"/bb/prod";
    private static String logUrl = baseUrl+"/bb/android/log.aspx";
    private static final String logoutUrl = baseUrl+"/bb/logout";

    /**
     * Static and replaced on each initStats call, so the background update below reads whichever
     * logger is current when it runs.
     */
    private static AppSession statsLogger;
    private PlayerController playerController;
    /**
     * Set by the page-finished runnable and cleared in onPause, so after a pause onStart's resume
     * dispatch waits for a new page-finished callback.
     */
    private boolean pageFinished = false;
    private boolean reopened;

    private NetworkChangeReceiver networkReceiver;
    private commandsReceiver commands;
    private boolean created;

    /**
     * Null means not loaded yet; an empty list means it was loaded and this device has no remaps.
     * Being static, it survives activity recreation in the same process.
     */
    public static ArrayList keyMappings;
    private Activity hostActivity;
    private Handler handler;

    /**
     * Set in onPause and cleared at the end of onStart; it tells onStart whether it follows a
     * pause, in which case the player is restarted.
     */
    private static boolean paused = false;
    private AmbientCallbacks inputDispatcher;

    private static long stopTimeMillis = 0L;
    /**
     * One parsed remap entry. Only entries whose action resolved to a non-null RemoteKey are
     * stored, so action is never null inside keyMappings.
     */
    private static class KeyMapping {
        public Integer keyCode;
        public Integer scanCode;
        public String actionName;
        public RemoteKey action;
    }

    /**
     * The session logger is created anew with each call's WebBridge, so a recreated activity's page
     * gets the stats. Each call schedules a send of the stored stats value on AppState's executor.
     */
    public static void initStats(final Activity act, final WebBridge webBridge) {
        statsLogger = new AppSession(act.getApplicationContext(),webBridge);
        // The runnable reads the static statsLogger when it runs, not when it is posted.
        AppState.runInBackground(new Runnable() {
            public void run() {
                statsLogger.update(AppState.getCurrentTime());
            }
        });

    }

    // Runs r after the retry counter in AppState has been counted down, one step per delay.
    private void postWithRetry(final int delayMs, final Runnable r) {
        // AppState.pendingRetries is shared, so any write to it elsewhere changes how long this
        // wait lasts. For example, with delayMs 500 the runnable counts 10 down to 0 at 0.5, 1.0 …
        // 5.0 s and runs r on the eleventh tick, at about 5.5 s.
        AppState.pendingRetries = 10;
        // The no-argument Handler uses the calling thread's Looper. The runnable reads the handler
        // field each time it reposts, so a later reassignment (onDestroy makes one) changes which
        // handler the repost goes to.
        handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    int i = AppState.pendingRetries;
                    if (i < 1) {
                        r.run();
                        return;
                    }
                    AppState.pendingRetries = i - 1;
                    handler.postDelayed(this, delayMs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, delayMs);
    }

    private void exitIfNeeded() {
        // The controller is shut down on every call. The process is killed only when
        // isSelnelorDevice reports true.
        playerController.shutdown();
        if (isSelnelorDevice()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    protected String getTag() {
        return tag;
    }

    /**
     * Returns 2 for a management device and 1 otherwise; onCreate passes the value to
     * PlayerHolder.initPlayer. The three flags are reset first so each call starts from the same
     * state.
     */
    private int configurePlayerMode() {
        int playMode = 1;
        AppState.testMode = false;
        AppState.mngMode = false;
        AppState.dvbEnabled = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            AppState.dvbEnabled = false;
        }
        if (AppState.dvbEnabled) {
            DvbChannel.init(this.getApplicationContext());
        }
        // Branch order matters. A default-player device keeps testMode only when
        // serverUrl contains the operator domain, and otherwise both flags are cleared. Devices
        // matching neither check get the default player.
        if(AppState.isStbDevice() && serverUrl.contains(".operator.example"))
        {
            AppState.testMode = true;
            AppState.mngMode = false;
        } else if (AppState.isMngDevice()) {
            AppState.testMode = false;
            AppState.mngMode = true;
            playMode = 2;
        } else if (AppState.isStbDevice()){
            AppState.testMode = false;
            AppState.mngMode = false;
        } else
        {
            AppState.testMode = true;
            AppState.mngMode = false;

        }

        return playMode;
    }

    // The manufacturer and model checks have no effect; this always reports false.
    private boolean isSelnelorDevice() {
        String manufacturer = android.os.Build.MANUFACTURER;

        if ((!manufacturer.toLowerCase().equals("sony") || android.os.Build.MODEL.contains("2015")) && manufacturer.toLowerCase().equals("selnelor")) {
            android.os.Build.MODEL.contains("A350");
        }
        return false;
    }

     @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the first call builds the list; every later call returns at once.
        loadKeyMappings();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            int scanCode = event.getScanCode();

            // Device remaps are checked before the fixed key codes below, so a remap can take over
            // a key that the switches would otherwise handle.
            Iterator<KeyMapping> it = keyMappings.iterator();
            while (it.hasNext()) {
                KeyMapping next = it.next();
                // Both codes must match: an entry "100,200,NAME" matches only an event with key
                // code 100 and scan code 200.
                if (next.keyCode.intValue() == keyCode && next.scanCode.intValue() == scanCode) {
                    this.inputDispatcher.sendKey(next.action);
                    return true;
                }
            }

            // Events with KEYCODE_UNKNOWN are told apart only by scan code together with input
            // source; any other combination falls through.
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_UNKNOWN:
                    if (scanCode == 388 && event.getSource() == 769) {
                        this.inputDispatcher.sendKey(RemoteKey.MOUSE_NEXBOX);
                        return true;
                    }
                    if (scanCode == 70 && event.getSource() == 769) {
                        this.inputDispatcher.sendKey(RemoteKey.BROWSER_NEXBOX);
                        return true;
                    }
                    break;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_INFO:
                    this.inputDispatcher.sendKey(RemoteKey.INFO_KEY);
                    return true;

                case KeyEvent.KEYCODE_MEDIA_RECORD:
                    this.inputDispatcher.sendKey(RemoteKey.MEDIA_RECORD);
                    return true;

                case KeyEvent.KEYCODE_CAPTIONS:
                    this.inputDispatcher.sendKey(RemoteKey.SUBTITLES_KEY);
                    return true;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    this.inputDispatcher.sendKey(RemoteKey.MEDIA_PLAY_PAUSE);
                    return true;
                case KeyEvent.KEYCODE_TV_TELETEXT:
                    this.inputDispatcher.sendKey(RemoteKey.MENU_KEY);
                    return true;

                case 394:
                    this.inputDispatcher.sendKey(RemoteKey.LIKE_NEXBOX);
                    return true;

                case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                    this.inputDispatcher.sendKey(RemoteKey.AUDIO_SONY);
                    return true;
                case KeyEvent.KEYCODE_PROG_RED:
                    this.inputDispatcher.sendKey(RemoteKey.RED_SONY);
                    return true;
                case KeyEvent.KEYCODE_PROG_GREEN:
                    this.inputDispatcher.sendKey(RemoteKey.GREN_SONY);
                    return true;
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    this.inputDispatcher.sendKey(RemoteKey.YELLOW_SONY);
                    return true;
                case KeyEvent.KEYCODE_PROG_BLUE:
                    this.inputDispatcher.sendKey(RemoteKey.BLUE_SONY);
                    return true;
            }
        }
        // Key-up events and unmatched key-down events go to the default dispatch, which is the
        // path that reaches onKeyDown below.
        return super.dispatchKeyEvent(event);

    }

    // Device-specific remaps come from a string-array resource named KeyRemap_<manufacturer>_<device>,
    // each entry being "keyCode,scanCode,actionName".
    public void loadKeyMappings() {

        if (keyMappings != null) {
            return;
        }

        keyMappings = new ArrayList<KeyMapping>();

        // For example, manufacturer "ABC" and model "M-1" give "KeyRemap_ABC_M-1", which the next
        // line turns into "KeyRemap_ABC_M_1". Only hyphens are replaced.
        String resMappings = String.format("KeyRemap_%s_%s", android.os.Build.MANUFACTURER, DeviceInfo2.getDeviceModel());
        resMappings = resMappings.replace("-", "_");

        // getIdentifier returns 0 when no such array exists, which leaves the list empty and stops
        // any later attempt to load it.
        int rid = getResources().getIdentifier(resMappings, "array", getPackageName());
        if (rid > 0) {
            String[] ks = getResources().getStringArray(rid);
            for (String entry : ks) {
                // Entries without exactly three comma-separated parts are skipped. parseInt does
                // not trim, so " 158" throws a NumberFormatException, and nothing here catches it.
                String[] split = entry.split(",");
                if (split.length != 3) continue;
                KeyMapping keyMapping = new KeyMapping();
                keyMapping.keyCode = Integer.parseInt(split[0]);
                keyMapping.scanCode = Integer.parseInt(split[1]);
                keyMapping.actionName = split[2];
                // Names that fromName resolves to null are dropped.
                keyMapping.action = RemoteKey.fromName(keyMapping.actionName);
                if (keyMapping.action != null)
                    keyMappings.add(keyMapping);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when confirmBackPress returns true; otherwise the press is
        // consumed.
        if (playerController.confirmBackPress("Натиснете Back отново."))
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WebView webView = (WebView) findViewById(R.id.webview);
        int sdkVersion = Build.VERSION.SDK_INT;
        webView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        ViewGroup background = (ViewGroup) findViewById(R.id.background);
        // On a new activity instance playerController is still null at this point, so this setup
        // runs even when saved state exists.
        if (savedInstanceState == null || playerController == null) {

            clientName = this.getString(R.string.client_name);
            if ((sdkVersion >= Build.VERSION_CODES.P) && !baseUrl.contains("192.168.1") && !clientName.equals("IV")) {
                baseUrl = baseUrl.replace("http://", "https://");
                serverUrl = serverUrl.replace("http://", "https://");
                logUrl = logUrl.replace("http://", "https://");
            }
            hostActivity = this;
            AppState.init(this);
            // Logging is set up before the first Logger call below, and its name takes the
            // resource-based clientName plus ".stb".
            AppState.initLogging(this, logUrl, clientName + ".stb");
            AppState.setBaseUrl(baseUrl);
            Logger.getInstance().messagePrefix = logUrl;

            Logger.getInstance().debug(getTag(), "onCreate = " + Boolean.toString(savedInstanceState != null));
            AppState.registerApp(getTag(), this.getClass(), getPackageName(), getString(R.string.app_name));

            AppState.setServerUrl(this, serverUrl);
            reopened = false;


            created = true;

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // On management devices the background is made one pixel smaller than the display in
            // each dimension; a 1920×1080 display gives 1919×1079.
            if (AppState.isMngDevice()) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                ViewGroup.LayoutParams lp = background.getLayoutParams();
                lp.width = displayMetrics.widthPixels - 1;
                lp.height = displayMetrics.heightPixels - 1;
            }
            playerController = new PlayerController(webView, getWindow(), serverUrl, this, loadingView, "stb");
            playerController.setContainers((FrameLayout) findViewById(R.id.target_view), (FrameLayout) findViewById(R.id.main_content));
            playerController.setAutoStart(false);
            playerController.setLogoutUrl(logoutUrl);
            // The runnable reads the commands field when it runs. That field is assigned further
            // down in this block.
            playerController.setOnPageFinishedRunnable(new Runnable() {
                public void run() {
                    pageFinished = true;
                    commands.scheduleWebConnect("mRcWebViewWrapper.setOnPageFinishedRunnable");
                }
            });
            // This one dispatcher is reused as the key sink, the event dispatcher, the player and
            // bridge callback target, the stats WebBridge and the network receiver's target.
            this.inputDispatcher = new AmbientCallbacks(webView);
            // Runs before initPlayer because it both sets the AppState mode flags and returns the
            // play mode that initPlayer receives.
            int playMode = configurePlayerMode();
            PlayerHolder.reset();
            PlayerHolder.initialize(this, background, this.inputDispatcher);
            PlayerHolder.initPlayer(playMode);
            // adding js interface for web to video communications
            WebPlayerBridge webPlayerBridge = new WebPlayerBridge(this, this.inputDispatcher, background);
            playerController.setEventDispatcher(this.inputDispatcher);
            AppState.setPlayerController(playerController);

            // Exposes the bridge to page JavaScript as the object rcPlayer.
            webView.addJavascriptInterface(webPlayerBridge, "rcPlayer");
            webView.requestFocus();
            // set web view debugging (chrome devtools), only in debuggable builds
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // commands broadcast receiver
            commands = AppState.createCommandsReceiver(this, this.inputDispatcher);
            initStats(this, this.inputDispatcher);
            networkReceiver = new NetworkChangeReceiver(this.inputDispatcher);

            // Raises the priority of the calling thread, which here is the one running onCreate.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.inputDispatcher != null) {
            // The destroy event is dispatched before AppState.cleanup runs.
            this.inputDispatcher.dispatchEvent(AppEvent.ON_APP_DESTROY);
        }
        AppState.cleanup();
        handler = new Handler();
        // The destroy log entry is written 500 ms later through a new Handler on the current
        // thread.
        handler.postDelayed(() -> finishDestroy(), 500L);

    }

    private void finishDestroy() {
        logDestroy();
    }
    private void logDestroy() {
        Logger.getInstance().info(tag, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reached only for events that dispatchKeyEvent did not consume. Matched keys are
        // forwarded and return true, so the default handling does not see them.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.inputDispatcher.sendKey(RemoteKey.BACK_KEY);
                return true;
            }
            if (keyCode == 394) {
                this.inputDispatcher.sendKey(RemoteKey.LIKE_NEXBOX);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                this.inputDispatcher.sendKey(RemoteKey.VOLUME_MUTE);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                this.inputDispatcher.sendKey(RemoteKey.VOLUME_UP);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                this.inputDispatcher.sendKey(RemoteKey.VOLUME_DOWN);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                this.inputDispatcher.sendKey(RemoteKey.MENU_KEY);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                this.inputDispatcher.sendKey(RemoteKey.MEDIA_PLAY_PAUSE);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                this.inputDispatcher.sendKey(RemoteKey.MEDIA_STOP);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                this.inputDispatcher.sendKey(RemoteKey.MEDIA_PREVIOUS);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                this.inputDispatcher.sendKey(RemoteKey.MEDIA_PREV_TRACK);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                this.inputDispatcher.sendKey(RemoteKey.MEDIA_NEXT_TRACK);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_RECORD) {
                this.inputDispatcher.sendKey(RemoteKey.MEDIA_RECORD);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only between
        // onResume and onPause.
        this.unregisterReceiver(this.networkReceiver);
        paused = true;
        // Forces onStart to wait for a fresh page-finished callback before it schedules the resume
        // dispatch.
        pageFinished = false;
        AppState.setPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        AppState.attach(this, inputDispatcher);
        AppState.setPaused(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        playerController.resume();
        final Intent intent = getIntent();
        // getIntent returns the same intent on every onStart. Removing the "message" extra keeps
        // one command from being enqueued again on a later start.
        commandsReceiver.Command cmd = commands.parseCommand(intent);
        if (cmd != null) {
            intent.removeExtra("message");
            commands.enqueue(cmd);
        }
        // The first start after onCreate has reopened false and paused false, so it dispatches
        // nothing; a start that follows onPause restarts the player instead.
        if (reopened && (inputDispatcher != null))
        {
            inputDispatcher.dispatchEvent(AppEvent.ON_APP_RESUME);

        }
        else if (paused) {
            // The dispatch is scheduled 500 ms after the player's resume runnable fires, and only
            // if the page has finished loading since the last pause.
            PlayerHolder.setPlayerRunnable(new Runnable() {
                public void run() {
                    if (pageFinished)
                        commands.scheduleDispatch(500L, "PlayerAmbientContext.setOnSetupPlayerResumeFinishedRunnable 500");
                }
            });

            VideoPlayer player = PlayerHolder.getPlayer();
            player.start();
            if (inputDispatcher != null) {
                inputDispatcher.dispatchEvent(AppEvent.ON_APP_RESUME);
            }
        }
        // Cleared only after the branch above, so a later onStart without a pause in between does
        // not restart the player again.
        paused = false;


    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.getInstance().info(tag, "onStop");
        VideoPlayer player = PlayerHolder.getOrCreatePlayer(false);
        if (player != null) {
            // A failure in stop is printed and not rethrown, so the pause event and the shutdown
            // below still happen.
            try {
                player.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Both branches dispatch ON_APP_PAUSE, so whenever inputDispatcher is non-null the event
        // goes out whatever reopened is.
        if (reopened && (inputDispatcher != null)) {
            inputDispatcher.dispatchEvent(AppEvent.ON_APP_PAUSE);
        }else if (inputDispatcher != null) {
            inputDispatcher.dispatchEvent(AppEvent.ON_APP_PAUSE);
        }
        stopTimeMillis = System.currentTimeMillis();
        // The delayed path waits out postWithRetry's countdown (about 5.5 s at 500 ms) before
        // exitIfNeeded; otherwise exitIfNeeded shuts the controller down at once, and onStart
        // resumes it on the next start.
        if (isSelnelorDevice() && AppState.versionCode > 2850)
            postWithRetry(500, new Runnable() {
                public void run() {
                    exitIfNeeded();
                }
            });
        else
            exitIfNeeded();
    }

}
