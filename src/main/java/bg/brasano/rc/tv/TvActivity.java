/*
 * Hosts a full-screen WebView page for a TV client and wires it to a native video player,
 * remote-key handling and app-wide state in AppState. onCreate builds the controller, event bus
 * and player, exposes a JavaScript bridge, and starts a background session update. The lifecycle
 * methods forward resume, pause and destroy events through the shared AmbientCallbacks bus, stop
 * the player, and keep static flags such as paused across activity instances. Key events are first
 * matched against per-device remap tables and then against fixed key maps, and each match is sent
 * to the page as a RemoteKey.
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
import android.os.Process;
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

import api.VideoPlayer;
import api.WebBridge;

import app.player.PlayerHolder;
import app.webplayer.bridge.AmbientCallbacks;
import app.webplayer.bridge.PlayerController;
import app.webplayer.bridge.WebPlayerBridge;

import session.AppSession;

import events.AppEvent;
import events.RemoteKey;

import app.device.DeviceInfo2;

import logging.Logger;

import app.system.AppState;
import app.system.DvbChannel;

import java.util.ArrayList;

public class TvActivity extends Activity
{
    private static final String TAG = "TvActivity";
    private static String baseUrl = "https://provision.tv-provider.example";
    private static String clientName = "@string/client_name";
    /**
     * These URLs are static and are rewritten in onCreate, so every later reader, including other
     * classes reading the public prodUrl, sees the rewritten value.
     */
    public static String prodUrl = baseUrl + "/bb/prod";
    private static String logUrl = baseUrl + "/bb/android/log.aspx";
    private static final String logoutUrl = baseUrl + "/bb/logout";

    private boolean pageFinished = false;
    /**
     * Static, so it survives activity recreation within the process; onPause sets it and onStart
     * reads it to tell a restart after a pause from a first start.
     */
    private static boolean paused = false;
    private static long lastStopTime = 0;
    private boolean backgrounded;
    private boolean ready;
    private Activity activity;
    /**
     * Raw list of KeyMapping rows, filled once per process by loadKeyRemaps; it stays non-null,
     * and possibly empty, after the first load.
     */
    public static ArrayList keyMappings;
    private static AppSession session;
    private NetworkChangeReceiver networkReceiver;
    private commandsReceiver commands;
    private Handler handler;
    private PlayerController playerController;
    private AmbientCallbacks eventBus;

    /**
     * Used as the log tag and as the tag passed to AppState.registerApp, so a subclass can
     * override it to change both.
     */
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final WebView webview = (WebView) findViewById(R.id.webview);
        webview.setBackgroundColor(Color.TRANSPARENT);
        final RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        final ViewGroup backgroundView = findViewById(R.id.background);

        if (savedInstanceState != null && playerController != null)
        {
            return;
        }
        // The client name read here is used in the https check below and as the log name prefix.
        clientName = getString(R.string.client_name);

        // On Android 9 and later, cleartext HTTP is blocked by default, so URLs are switched to
        // https unless the host contains "192.168.1" or the client is "IV". This must run before
        // the AppState calls below, which take the rewritten URLs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !baseUrl.contains("192.168.1") && !clientName.equals("IV")) {
            baseUrl = baseUrl.replace("http://", "https://");
            prodUrl = prodUrl.replace("http://", "https://");
            logUrl = logUrl.replace("http://", "https://");
        }
        activity = this;
        AppState.init(this);
        AppState.initLogging(this, logUrl, clientName + ".stb");
        AppState.setBaseUrl(baseUrl);

        Logger.getInstance().messagePrefix = logUrl;
        Logger.getInstance().debug(getTag(),"onCreate = " + Boolean.toString(savedInstanceState != null));
        AppState.registerApp(getTag(), getClass(), getPackageName(), getString(R.string.app_name));
        AppState.setServerUrl(this, prodUrl);

        backgrounded = false;
        ready = true;

        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (AppState.isMngDevice()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // On managed devices the background view is sized one pixel smaller than the display
            // in each direction, so 1920x1080 gives 1919x1079; it is set in onCreate, before the
            // first layout pass.
            ViewGroup.LayoutParams playerViewLayoutParams = backgroundView.getLayoutParams();
            playerViewLayoutParams.width = metrics.widthPixels - 1;
            playerViewLayoutParams.height = metrics.heightPixels - 1;
        }


        playerController = new PlayerController(webview, getWindow(), prodUrl, this, loadingView, "stb");
        playerController.setContainers((FrameLayout) findViewById(R.id.target_view), (FrameLayout) findViewById(R.id.main_content) );
        playerController.setAutoStart(false);
        playerController.setLogoutUrl(logoutUrl);
        playerController.setOnPageFinishedRunnable(new Runnable()
        {
            // Reads the commands field when it runs, so it relies on commands being assigned
            // further down in onCreate before the page finishes loading.
            public void run()
            {
                pageFinished = true;
                commands.scheduleWebConnect("mRcWebViewWrapper.setOnPageFinishedRunnable");
            }
        });


        eventBus = new AmbientCallbacks(webview);

        // configureMode also sets AppState's test, mng and DVB flags, so it must run before the
        // player is created with the mode it returns.
        final int appModeInt = configureMode();

        PlayerHolder.reset();
        PlayerHolder.initialize(this, backgroundView, eventBus);
        PlayerHolder.initPlayer(appModeInt);

        WebPlayerBridge webPlayerBridge = new WebPlayerBridge(this, eventBus, backgroundView);

        playerController.setEventDispatcher(eventBus);

        AppState.setPlayerController(playerController);

        // Makes the bridge's JavaScript-interface methods callable from the page as the global
        // object rcPlayer.
        webview.addJavascriptInterface(webPlayerBridge, "rcPlayer");
        webview.requestFocus();
        // Remote debugging of the page is turned on only when the app is built with the debuggable
        // flag.
        webview.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        commands = AppState.createCommandsReceiver(this, eventBus);
        startSession(this, eventBus);

        networkReceiver = new NetworkChangeReceiver(eventBus);
        // With no thread id, this raises the priority of the calling thread, which here is the
        // main thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        playerController.resume();

        Intent intent = getIntent();
        // The extra is removed after parsing because getIntent returns the same intent on every
        // later onStart, so the command would otherwise be queued again.
        commandsReceiver.Command cmd = commands.parseCommand(intent);
        if (cmd != null) {
            intent.removeExtra("message");
            commands.enqueue(cmd);
        }

        if (backgrounded && eventBus != null) {
            eventBus.dispatchEvent(AppEvent.ON_APP_RESUME);
        } else if (paused ) {
            // The runnable schedules the dispatch only if pageFinished is true; onPause clears it,
            // so this happens only after the page has finished loading again.
            PlayerHolder.setPlayerRunnable(new Runnable() {
                @Override
                public void run() {
                    if (pageFinished) {
                        commands.scheduleDispatch(500, "PlayerAmbientContext.setOnSetupPlayerResumeFinishedRunnable 500");
                    }
                }
            });
            PlayerHolder.getPlayer().start();
            if ( eventBus!=null) eventBus.dispatchEvent(AppEvent.ON_APP_RESUME);
        }
        paused = false;
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is in the foreground. These two calls must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(networkReceiver, intentFilter);
        AppState.attach(this, eventBus);
        AppState.setPaused(false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        unregisterReceiver(networkReceiver);
        paused = true;
        // Cleared so that the resume runnable in onStart waits for a fresh page-finished callback.
        pageFinished = false;
        AppState.setPaused(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventBus != null) {
            // The destroy event goes out before AppState.cleanup, while the bus and state are
            // still set up.
            eventBus.dispatchEvent(AppEvent.ON_APP_DESTROY);
        }
        AppState.cleanup();

        // A no-argument Handler binds to the current thread's looper, here the main thread, so
        // deferredDestroy runs there 500 ms later.
        handler = new Handler();
        Runnable suspensionTask = new Runnable() {
            @Override
            public void run() {
                deferredDestroy();
            }
        };
        handler.postDelayed(suspensionTask, 500);
    }

    /**
     * One row of a device remap array: the key code and scan code to match, the key name, and the
     * RemoteKey resolved from that name.
     */
    private static class KeyMapping {
        public RemoteKey action;
        public String keyName;
        public Integer keyCode;
        public Integer scanCode;
    }


    private void deferredDestroy() {
        Logger.getInstance().info(TAG, "onDestroy");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Logger.getInstance().info(TAG, "onStop");

        // Exceptions from stopping the player are caught and printed, so the pause event and exit
        // step below still run.
        VideoPlayer player = PlayerHolder.getOrCreatePlayer(false);
        if ( player != null) {
            try {
                player.stop();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        // The pause event is dispatched whenever the bus exists, whether or not the activity is
        // backgrounded.
        if (backgrounded && eventBus != null) {
            eventBus.dispatchEvent(AppEvent.ON_APP_PAUSE);
        } else if (eventBus != null){
            eventBus.dispatchEvent(AppEvent.ON_APP_PAUSE);
        }

        // The stop time is kept in a static field, so it outlives this activity instance.
        lastStopTime = System.currentTimeMillis();


        if (isSpecialDevice() && AppState.versionCode>2850) {
            runAfterDelay(500, new Runnable() {
                @Override
                public void run() {
                    exitIfNeeded();
                }
            });
        } else {
            exitIfNeeded();
        }
    }

    private void exitIfNeeded() {
        // The controller is shut down before the process is killed, so the player is released
        // first on the devices that take the kill path.
        playerController.shutdown();

        // On the affected devices the process is killed after the player is released
        if (isSpecialDevice()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * The task runs after msec and is then reposted until AppState.pendingRetries drops below 1.
     * From 10, that is 11 ticks: with msec 500 action runs after about 5500 ms. Anything else
     * writing pendingRetries changes the timing.
     */
    private void runAfterDelay(int msec, Runnable action) {
        // Each call resets the shared counter to 10, so a new call restarts the countdown of any
        // task still pending.
        AppState.pendingRetries = 10;
        handler = new Handler();

        Runnable suspensionTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppState.pendingRetries < 1) {
                        action.run();
                    } else {
                        AppState.pendingRetries = AppState.pendingRetries - 1;
                        // Reposts through the handler field as it stands when the task runs,
                        // together with the captured msec.
                        handler.postDelayed(this, msec);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        handler.postDelayed(suspensionTask, msec);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true from a case consumes the key, so the framework's default handling, such
        // as changing the system volume, does not run. Keys already handled in dispatchKeyEvent do
        // not reach this method.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:
                {
                    eventBus.sendKey(RemoteKey.VOLUME_UP);
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    eventBus.sendKey(RemoteKey.VOLUME_DOWN);
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_MUTE: {
                    eventBus.sendKey(RemoteKey.VOLUME_MUTE);
                    return true;
                }
                case KeyEvent.KEYCODE_MENU: {
                    eventBus.sendKey(RemoteKey.MENU_KEY);
                    return true;
                }
                case KeyEvent.KEYCODE_BACK: {
                    eventBus.sendKey(RemoteKey.BACK_KEY);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    eventBus.sendKey(RemoteKey.MEDIA_PLAY_PAUSE);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    eventBus.sendKey(RemoteKey.MEDIA_STOP);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_RECORD: {
                    eventBus.sendKey(RemoteKey.MEDIA_RECORD);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    eventBus.sendKey(RemoteKey.MEDIA_PREVIOUS);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    // Rewind and fast forward are sent as previous and next track.
                    eventBus.sendKey(RemoteKey.MEDIA_PREV_TRACK);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    eventBus.sendKey(RemoteKey.MEDIA_NEXT_TRACK);
                    return true;
                }
                case 394: {
                    eventBus.sendKey(RemoteKey.LIKE_NEXBOX);
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the remap table only on the first call, because keyMappings is static and stays
     * non-null afterwards.
     */
    public void loadKeyRemaps() {
        if (keyMappings == null) {
            keyMappings = new ArrayList();
            // Builds the array resource name from the device, with hyphens turned into
            // underscores: a model "X-1" gives "KeyRemap_<manufacturer>_X_1". getIdentifier
            // returns 0 when no such array exists, and then the list stays empty.
            String named = "KeyRemap_" + Build.MANUFACTURER + "_" + DeviceInfo2.getDeviceModel();
            named = named.replace("-","_");
            int id = getResources().getIdentifier(named, "array", getPackageName());

            if (id > 0) {
                String[] mappings = getResources().getStringArray(id);
                for (String item: mappings) {
                    // Each entry is "keyCode,scanCode,keyName", so "23,28,name" gives keyCode 23
                    // and scanCode 28. Entries without exactly three fields are skipped, and a
                    // non-numeric code throws NumberFormatException.
                    String[] parts = item.split(",");
                    if (parts.length == 3) {
                        KeyMapping mapping = new KeyMapping();
                        mapping.keyCode = Integer.parseInt(parts[0]);
                        mapping.scanCode = Integer.parseInt(parts[1]);
                        mapping.keyName = parts[2];
                        mapping.action = RemoteKey.fromName(mapping.keyName);
                        // Rows whose name RemoteKey.fromName does not resolve are dropped.
                        if (mapping.action != null) {
                            keyMappings.add(mapping);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Called on every event, but the table is only built once, so the cost after the first
        // event is a null check.
        loadKeyRemaps();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            int scanCode = event.getScanCode();
            // Remaps are checked before the fixed switch, so a device row can override a built-in
            // mapping for the same key code. Both the key code and the scan code must match.
            for (Object item : keyMappings) {
                KeyMapping mapping = (KeyMapping) item;
                if (mapping.keyCode == keyCode && mapping.scanCode == scanCode) {
                    eventBus.sendKey(mapping.action);
                    return true;
                }
            }
            switch (keyCode) {
                case 394: {
                    eventBus.sendKey(RemoteKey.LIKE_NEXBOX);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    eventBus.sendKey(RemoteKey.MEDIA_PLAY_PAUSE);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_RECORD: {
                    eventBus.sendKey(RemoteKey.MEDIA_RECORD);
                    return true;
                }
                case KeyEvent.KEYCODE_TV_TELETEXT: {
                    eventBus.sendKey(RemoteKey.MENU_KEY);
                    return true;
                }
                case KeyEvent.KEYCODE_INFO: {
                    eventBus.sendKey(RemoteKey.INFO_KEY);
                    return true;
                }
                case KeyEvent.KEYCODE_CAPTIONS: {
                    eventBus.sendKey(RemoteKey.SUBTITLES_KEY);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK: {
                    eventBus.sendKey(RemoteKey.AUDIO_SONY);
                    return true;
                }
                case KeyEvent.KEYCODE_PROG_RED: {
                    eventBus.sendKey(RemoteKey.RED_SONY);
                    return true;
                }
                case KeyEvent.KEYCODE_PROG_GREEN: {
                    eventBus.sendKey(RemoteKey.GREN_SONY);
                    return true;
                }
                case KeyEvent.KEYCODE_PROG_YELLOW: {
                    eventBus.sendKey(RemoteKey.YELLOW_SONY);
                    return true;
                }
                case KeyEvent.KEYCODE_PROG_BLUE: {
                    eventBus.sendKey(RemoteKey.BLUE_SONY);
                    return true;
                }
                // KEYCODE_UNKNOWN is matched only by scan code together with input source; any
                // other unknown key leaves the switch and goes to super.
                case KeyEvent.KEYCODE_UNKNOWN: {
                    if (event.getScanCode() == 388 && event.getSource() == 769) {
                        eventBus.sendKey(RemoteKey.MOUSE_NEXBOX);
                        return true;
                    } else if (event.getScanCode() == 70 && event.getSource()==769) {
                        eventBus.sendKey(RemoteKey.BROWSER_NEXBOX);
                        return true;
                    }
                }

            }
        }

        // Unconsumed down events and all up events go to the default dispatch, which calls
        // onKeyDown and onKeyUp.
        return super.dispatchKeyEvent(event);
    }

    /**
     * The session is created from the application context, not the activity, with each call's
     * WebBridge, so a recreated activity's page gets the updates. Each call runs an update in the
     * background.
     */
    public static void startSession(Activity activity, WebBridge webBridge)
    {
        session = new AppSession(activity.getApplicationContext(), webBridge);

        // The task reads the static session field when it runs, so if startSession is called again
        // before then, the newer session is the one updated.
        AppState.runInBackground(new Runnable() {
            @Override
            public void run() {
                session.update(AppState.getCurrentTime());
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling, which finishes the activity, runs only when the controller's
        // confirmBackPress returns true. The text passed in asks the user to press Back again.
        if (playerController.confirmBackPress("Натиснете Back отново.")) {
            super.onBackPressed();
        }
    }

    private int configureMode() {
        AppState.testMode = false;
        AppState.mngMode = false;
        int playerModeInt = 1;
        AppState.dvbEnabled = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppState.dvbEnabled = false;
        }
        if (AppState.dvbEnabled) {
            DvbChannel.init(getApplicationContext());
        }

        // The branches are checked in order, so a set-top box whose prodUrl contains
        // ".staging.example" runs in test mode with player mode 1 before the managed-device check.
        // Managed devices get mng mode and player mode 2. Other set-top boxes get mode 1 without
        // test mode, and every remaining device gets test mode with mode 1.
        if (AppState.isStbDevice()  && prodUrl.contains(".staging.example")) {
            // Set-top box pointed at the test host
            AppState.testMode = true;
            AppState.mngMode = false;
            playerModeInt =  1;

        } else if (AppState.isMngDevice()) {
            AppState.testMode = false;
            AppState.mngMode = true;
            playerModeInt = 2;
        } else if (AppState.isStbDevice()) {
            AppState.testMode = false;
            AppState.mngMode = false;
            playerModeInt = 1;
        } else {
            AppState.testMode = true;
            AppState.mngMode = false;
            playerModeInt = 1;
        }

        return  playerModeInt;
    }

    private boolean isSpecialDevice()
    {
        // The lowercased manufacturer and the model string are compared against fixed names.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toLowerCase().equals("sony") && Build.MODEL.contains("2015")) {
            return false;
        }
        if (manufacturer.toLowerCase().equals("selnelor") && Build.MODEL.contains("A350")) {
            // no device is treated as special at present
        }

        return false;
    }
}
