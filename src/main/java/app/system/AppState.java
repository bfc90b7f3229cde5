/*
 * Keeps the app-wide state in static fields: the activity and application context from init, the
 * page wrapper's controller, the receiver for launcher and hub commands, mode flags, and values
 * kept in the preferences. init must run before any method that reads context, such as
 * getPreferences, initLogging, isStbDevice, getAndroidIdd, isSettingsInstalled and
 * setStandByDelay. Other methods gather device facts (MAC address, IP address, network type, build
 * values) into strings or JSON for the page. cleanup unregisters the receiver and drops the
 * controller and player references when the activity goes away.
 */
package app.system;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;
import android.view.Surface;

import com.brasano.webview.commandsReceiver;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.VideoPlayer;
import api.WebBridge;

import app.device.DeviceInfo2;
import app.player.PlayerHolder;
import app.webplayer.bridge.PlayerController;

import logging.Logger;
import logging.VolleyLogSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static state of the running app: the activity, the web view wrapper, the hub receiver, the
 * device mode flags and the preferences they keep.
 */
public final class AppState {
    private static final String TAG = "AppState";

    public static boolean dvbEnabled = false;
    public static boolean testMode = false;
    public static boolean mngMode = false;
    public static boolean exoPlayerOnly = false;
    public static boolean rcPlayerOnly = false;
    public static int pendingRetries = 0;
    public static int versionCode = 0;
    public static int pauseState = 0;
    public static int playbackState = 0;
    public static String bbVersion = "";
    public static int bbVersionNumber = 0;
    public static boolean paused;

    /**
     * The application context from init, which outlives the activity held in the field below.
     */
    static Context context;
    /**
     * Replaced by attach; cleanup unregisters the command receiver from whichever activity is held
     * here.
     */
    private static Activity activity;
    private static PlayerController playerController;
    private static commandsReceiver commands;
    private static String baseUrl;
    private static String serverUrl = "";
    private static String launchingActivityTag = "";
    private static String appName;
    /**
     * One worker thread, so tasks given to runInBackground run one at a time in the order they
     * were queued.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AppState() {
    }

    public static void init(Activity act) {
        activity = act;
        context = act.getApplicationContext();
        try {
            // If the package cannot be read, versionCode stays 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static SharedPreferences getPreferences() {
        // The preferences file is named after the package; a call before init finds context null
        // and throws NullPointerException.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The source name rides in the base URL's query, so the logger can append its own parameters
     * with '&'. A bb version kept from an earlier run goes into the log's bb= parameter.
     */
    public static void initLogging(Context c, String logUrl, String sourceName) {
        Logger logger = Logger.getInstance();
        logger.setSourceName(sourceName);
        // URLEncoder.encode(String) uses the platform's default charset; for example, a source
        // name "my app" becomes "source=my+app".
        logger.init(VolleyLogSender.getInstance(c), logUrl + "?source=" + URLEncoder.encode(sourceName));
        // A stored value replaces the field; with none stored, the field's current value serves as
        // the default.
        bbVersion = getPreferences().getString("bbVersion", bbVersion);
        if (!bbVersion.isEmpty())
            logger.setExtraData(bbVersion);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void registerApp(String tag, Class<?> activityClass, String packageName, String name) {
        launchingActivityTag = tag;
        appName = name;
    }

    public static String getLaunchingActivityTag() {
        return launchingActivityTag;
    }

    public static String getAppName(Context c) {
        if (appName != null)
            return appName;
        // Without a name from registerApp, the application label from the manifest is used.
        return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
    }

    public static void setServerUrl(Context c, String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getHostName(String url) {
        String host = Uri.parse(url).getHost();
        // Uri.parse gives a null host for a url without an authority, such as an opaque one like
        // "about:blank", and that becomes "".
        return host != null ? host : "";
    }

    /**
     * A TV device: television UI mode or the leanback feature.
     */
    public static boolean isStbDevice() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || context.getPackageManager().hasSystemFeature("android.software.leanback");
    }

    /**
     * The SelneLor A312, the device that plays with the RcPlayer.
     */
    public static boolean isMngDevice() {
        return Build.MANUFACTURER.toLowerCase().equals("selnelor") && Build.MODEL.toLowerCase().equals("a312");
    }

    public static boolean isRcPlayerPreferred() {
        return mngMode;
    }

    public static boolean isSubtitleEnabled() {
        // Subtitles are reported as enabled only on the device that isMngDevice matches.
        return isMngDevice();
    }

    public static void setPlayerController(PlayerController controller) {
        playerController = controller;
    }

    public static String getDeviceType() {
        // Without a controller, the type is reported as "stb".
        return playerController != null ? playerController.getDeviceType() : "stb";
    }

    public static void bringWebViewToFront() {
        if (playerController != null)
            playerController.bringWebViewToFront();
    }

    public static String getWebViewWrapperState() {
        // Empty until setPlayerController has given a controller, and again after cleanup.
        return playerController != null ? playerController.getState() : "";
    }

    public static void reloadHome() {
        if (playerController != null)
            playerController.reloadHome();
    }

    /**
     * The senders are other apps (the launcher and the hub), so the receiver is exported.
     */
    public static commandsReceiver createCommandsReceiver(Activity act, WebBridge bridge) {
        commands = new commandsReceiver(act, bridge);
        IntentFilter filter = new IntentFilter();
        filter.addAction("bg.brasano.MessagingHubCmd");
        filter.addAction("bg.brasano.launcher.RETURN_APPS_LIST");
        filter.addAction("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START");
        filter.addAction("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK");
        filter.addAction("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END");
        // Context.RECEIVER_EXPORTED exists only from API 33 (TIRAMISU), so older versions register
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            act.registerReceiver(commands, filter, Context.RECEIVER_EXPORTED);
        else
            act.registerReceiver(commands, filter);
        return commands;
    }

    public static String processPendingMessages(long timeout, String source) {
        // Before createCommandsReceiver, or after cleanup, there is no receiver, and "" is
        // returned.
        if (commands == null)
            return "";
        return commands.scheduleDispatch(timeout, source);
    }

    public static void attach(Activity act, WebBridge bridge) {
        activity = act;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    /**
     * Unregisters the hub receiver and releases the player with the references to this activity.
     */
    public static void cleanup() {
        if (commands != null && activity != null) {
            try {
                activity.unregisterReceiver(commands);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        commands = null;
        playerController = null;
        PlayerHolder.clearReferences();
    }

    public static void runInBackground(Runnable r) {
        executor.execute(r);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static void sendBroadcast(Context c, Intent intent, String packageName) {
        // With a package, only that app receives the broadcast; with null, the intent stays
        // implicit.
        if (packageName != null)
            intent.setPackage(packageName);
        c.sendBroadcast(intent);
    }

    public static void setPlaybackState(int state) {
        playbackState = state;
    }

    /**
     * Draws the surface black so no last frame stays on it. A surface that cannot be locked is
     * left as it is.
     */
    public static void resetSurface(Surface surface) {
        try {
            // lockCanvas(null) locks the whole surface; it throws when the surface is released or
            // already locked, and the catch below covers that.
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Logger.getInstance().debug(TAG, "resetSurface: " + e);
        }
    }

    /**
     * The active network's type: "wifi", "mobile", "ethernet" or "other"; "none" without one.
     */
    public static String getNetworkType(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // isConnected is false while a network is still connecting, so that case also reports
        // "none".
        if (info == null || !info.isConnected())
            return "none";
        // Types other than the three listed, such as bluetooth or VPN, give "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    /**
     * The MAC address of the device: eth0 when it has one, else the first interface with a
     * hardware address.
     */
    public static String getDeviceId() {
        String mac = "";
        try {
            // The first interface with a hardware address fills mac, and eth0 overwrites it
            // wherever it comes in the list: wlan0 then eth0 gives eth0's address, and eth0 then
            // wlan0 keeps eth0's.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                // Interfaces without a hardware address, such as loopback, are skipped; if none
                // has one, "" is returned.
                if (address == null || address.length == 0)
                    continue;
                if (mac.isEmpty() || ni.getName().equals("eth0"))
                    mac = formatMac(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    private static String formatMac(byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0)
                sb.append(':');
            // %02x gives two lowercase hex digits per byte, and a negative byte is formatted
            // unsigned: bytes {0x00, -1} give "00:ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The IPv4 address of the interface with the given MAC; without a MAC, of the first interface
     * that is up and not the loopback.
     */
    public static String getLocalIpAddress(String mac) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                // The comparison ignores case against the colon form that formatMac builds, so an
                // upper-case MAC from the caller still matches.
                if (mac != null && !mac.isEmpty()) {
                    if (address == null || !formatMac(address).equalsIgnoreCase(mac))
                        continue;
                } else if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                // Only the first IPv4 address of a matching interface is returned; an interface
                // with only IPv6 addresses lets the scan go on to the next one.
                for (InetAddress ip : Collections.list(ni.getInetAddresses())) {
                    if (ip instanceof Inet4Address)
                        return ip.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No matching interface, or any exception, gives "".
        return "";
    }

    public static String getHostIpAddress(String hostName, boolean ipv6) {
        try {
            // Resolves the name, which may block on the network; with several addresses, the first
            // of the wanted family in the resolver's order is returned.
            for (InetAddress ip : InetAddress.getAllByName(hostName)) {
                if (ipv6 ? ip instanceof Inet6Address : ip instanceof Inet4Address)
                    return ip.getHostAddress();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "getHostIpAddress: " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * An id made once for this installation and kept in the preferences.
     */
    public static String getAndroidIdd() {
        SharedPreferences prefs = getPreferences();
        String idd = prefs.getString("androidIdd", null);
        // The first call makes a random UUID and stores it with apply; later calls return that
        // value until the app's data is cleared.
        if (idd == null) {
            idd = UUID.randomUUID().toString();
            prefs.edit().putString("androidIdd", idd).apply();
        }
        return idd;
    }

    public static boolean isSettingsInstalled() {
        // True when some activity answers the system settings action.
        return new Intent(Settings.ACTION_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    public static String getAvailablePlayers(Pair[] players) {
        JSONArray result = new JSONArray();
        try {
            // Each pair becomes {"name": first, "id": second}; for example, the pair ("A", 2)
            // gives [{"name":"A","id":2}], and a null first or second leaves that key out, because
            // JSONObject.put removes a key given null.
            for (Pair player : players) {
                JSONObject item = new JSONObject();
                item.put("name", player.first);
                item.put("id", player.second);
                result.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String getDeviceInfo(Activity act, boolean checkAvailablePlayers) {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", DeviceInfo2.getDeviceModel());
            info.put("serialNumber", DeviceInfo2.getSerialNumber());
            info.put("androidVersion", Build.VERSION.RELEASE);
            info.put("apiLevel", Build.VERSION.SDK_INT);
            info.put("versionCode", versionCode);
            info.put("deviceId", getDeviceId());
            info.put("androidId", Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID));
            info.put("deviceType", getDeviceType());
            info.put("networkType", getNetworkType(act));
            info.put("bbVersion", bbVersion);
            if (checkAvailablePlayers) {
                // Asks PlayerHolder for a player; a null result reports an empty player agent.
                VideoPlayer player = PlayerHolder.getOrCreatePlayer(false);
                info.put("player", player != null ? player.getAgent() : "");
            }
        } catch (JSONException e) {
            // A failure leaves out the fields that follow it; the ones already put are still
            // returned.
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * The stand-by delay in seconds becomes the screen-off timeout.
     */
    public static void setStandByDelay(int seconds) {
        try {
            // Seconds become milliseconds for the setting, so 300 gives 300000. Writing system
            // settings needs the write-settings permission; without it putInt throws, and the
            // error is logged.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, seconds * 1000);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "setStandByDelay: " + e.getLocalizedMessage());
        }
    }

    /**
     * The event data is logged as JSON text under a fixed tag, and sendEventInfoEnd below pairs
     * with it under its own tag.
     */
    public static void sendEventInfoStart(JSONObject data) {
        Logger.getInstance().infoAlways("EventInfoStart", data.toString());
    }

    public static void sendEventInfoEnd(JSONObject data) {
        Logger.getInstance().infoAlways("EventInfoEnd", data.toString());
    }

    /**
     * Kept in the preferences, so the next start logs with it too, and sent as the log's bb=.
     */
    public static void saveBbVersion(String version) {
        // apply writes in the background. The static bbVersion field is not changed here, so
        // getDeviceInfo keeps the value initLogging read until the next start.
        getPreferences().edit().putString("bbVersion", version).apply();
        Logger.getInstance().setExtraData(version);
    }
}
