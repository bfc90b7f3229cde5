/*
 * Exposes Android device and player control to a web page: each @JavascriptInterface method is
 * callable from page script and either answers a query (network, screen, device IDs, volume,
 * position) or acts on the system or the current video player. Player work goes through
 * PlayerHolder, which may replace the player instance; this bridge registers itself with
 * PlayerHolder and re-attaches its listeners to each new player, so player callbacks keep reaching
 * the page through the WebBridge. Volume is kept as a 0–100 percent in a field and mapped onto the
 * music stream's index range. Static fields (the activity, chosen player ids, the allowed player
 * list, the last logged position) are shared by every instance and by the static methods.
 */
package app.webplayer.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import api.PlayerCallback;
import api.VideoPlayer;
import api.WebBridge;

import app.device.CodecInfo;
import app.device.DeviceInfo2;

import app.player.PlayerHolder;

import app.system.AppState;
import app.system.CommandGate;
import app.system.DvbChannel;
import common.ScreenInfo;

import events.PlaybackEvent;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives PlayerHolder notifications as a PlayerCallback, which is how a newly created
 * player gets the event listeners.
 */
public class WebPlayerBridge implements PlayerCallback {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Page-side sink for playback events, messages and error text.
     */
    private WebBridge callback;
    /**
     * Static so that the static getAppsList can reach it; each new bridge overwrites it with its
     * own activity.
     */
    private static Activity activity;
    /**
     * Set by mute() and cleared by setVolume() with a positive value; while true, getVolume()
     * returns the cached percent instead of re-reading the stream.
     */
    private boolean muted;
    private Logger logger = Logger.getInstance();

    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Last known volume as a percent of maxVolume, not a stream index; it is what unmuting
     * restores.
     */
    private int volume;

    private String deviceId;
    /**
     * Guards reads and writes of the window's brightness attributes, which happen on the script
     * thread in getBrightness and on the UI thread in setBrightness.
     */
    private final Object volumeLock = new Object();

    private ViewGroup backgroundView;

    /**
     * The background view is kept only so setBackgroundColor can repaint it later.
     */
    public WebPlayerBridge(Activity act, WebBridge c, ViewGroup backgroundView) {

        activity = act;
        callback = c;

        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        this.backgroundView = backgroundView;

        // Converts the current stream index to a percent with integer division, e.g. index 8 of a
        // maximum 15 gives 800 / 15 = 53.
        volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / this.maxVolume;

        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Listeners must be attached to the player that exists now; later players get them through
        // onPlayerCreated once this instance is registered below.
        registerPlayerListeners();
        muted = false;

        PlayerHolder.addListener(this);

        // player ids: 1 = ExoPlayer, 2 = RcPlayer
        final Pair[] availablePlayersDefault = new Pair[]{
                new Pair("ExoPlayer", Integer.toString(1)),
                new Pair("RcPlayer", Integer.toString(2))
        };

        final Pair[] availablePlayersExo = new Pair[]{
                new Pair("ExoPlayer", Integer.toString(1))
        };

        final Pair[] availablePlayersVlc = new Pair[]{
                new Pair("RcPlayer", Integer.toString(2))
        };

        // Picks which ids setCurrentPlayer will accept and getAvailablePlayers reports: an
        // exclusive flag wins first, then a preference for id 2 limits the list to id 2, and only
        // otherwise are both ids offered.
        if(AppState.exoPlayerOnly)
            availablePlayers = availablePlayersExo;
        else if(AppState.rcPlayerOnly)
            availablePlayers = availablePlayersVlc;
        else {
            if(AppState.isRcPlayerPreferred())
                availablePlayers = availablePlayersVlc;
            else
                availablePlayers = availablePlayersDefault;
        }
    }

    /**
     * Maps a percent to a stream index and clamps it, e.g. 50% of a maximum of 15 gives round(7.5)
     * = 8; values below 0 or above 100 end at 0 or the maximum.
     */
    private void setVolumeLocal(int percent) {
        this.logger.debug(this.tag, "setVolumeLocal(" + percent + ")");
        int realVolume = (int) Math.round(percent * this.maxVolume / 100.0);
        if (realVolume > this.maxVolume)
            realVolume = this.maxVolume;
        else if (realVolume < 0)
            realVolume = 0;

        try {
            // Flag 0 changes the index without showing the system volume UI or playing a sound; if
            // the call throws, the catch falls back to index 1.
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realVolume, 0);
        } catch (Exception e) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        }
    }

    /**
     * Replaces the player's listeners with ones that forward each player callback to the page as a
     * PlaybackEvent; it reads PlayerHolder.getPlayer() at call time, so it only covers the player
     * current at that moment.
     */
    private void registerPlayerListeners() {

        PlayerHolder.getPlayer().setPreparedListener(new VideoPlayer.PreparedListener() {
            @Override
            public void onPrepared() {
                logger.debug(tag, "Player " + "onPrepared()");
                callback.dispatchEvent(PlaybackEvent.PLAYBACK_START);
            }
        });

        PlayerHolder.getPlayer().setActionListener(new VideoPlayer.ActionListener() {
            @Override
            public void onBufferEmpty() {
                logger.debug(tag, "Player " + "onCompletion()");
                callback.dispatchEvent(PlaybackEvent.PLAYBACK_FINISH);
            }
        });

        PlayerHolder.getPlayer().setUrlListener(new VideoPlayer.UrlListener() {
            @Override
            public void onUrlChanged(String data) {
                logger.errorAlways(tag, "Player " + "onError: " + data);
                // Unlike the other listeners, this sends the raw data string along with the
                // event's value as a message.
                callback.sendMessage(PlaybackEvent.PLAYBACK_FINISH.getValue(), data);
            }
        });

        PlayerHolder.getPlayer().setStateListener(new VideoPlayer.StateListener() {
            @Override
            public void onComplete() {
                Logger.getInstance().debug(tag, PlaybackEvent.PLAYBACK_RESTORE.getValue());
                callback.dispatchEvent(PlaybackEvent.PLAYBACK_RESTORE);
            }

            @Override
            public void onError() {
                Logger.getInstance().debug(tag, PlaybackEvent.BUFFER_EMPTY.getValue());
                callback.dispatchEvent(PlaybackEvent.BUFFER_EMPTY);
            }
        });
    }

    /**
     * On devices typed "mobile" the live stream index is read back as a percent, since the user
     * can change it with hardware keys; elsewhere the cached percent is trusted.
     */
    private int getVolumeLocal() {
        int result;
        if (AppState.getDeviceType().equals("mobile")) {
            result = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / this.maxVolume;
        } else {
            result = volume;
        }
        this.logger.debug(this.tag, "getVolumeLocal:" + result);
        return result;
    }

    @JavascriptInterface
    public static void getAppsList(String appsSortOrder) {
        Intent intent;
        try {
            intent = new Intent();
            intent.putExtra("packageName", activity.getPackageName());
            if (appsSortOrder != null && !appsSortOrder.equals("undefined"))
                intent.putExtra("sortOrder", appsSortOrder);
            intent.setAction("bg.brasano.launcher.GET_APPS_LIST");
            AppState.sendBroadcast(activity.getApplicationContext(), intent, "bg.brasano.rc.launcher");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerCreated() {
        registerPlayerListeners();
    }

    /**
     * Id of the player last set up by this bridge; may be "4" after a DVB switch, whereas
     * currentPlayerId keeps the last non-DVB choice.
     */
    static String currentPlayer = "";
    /**
     * The id to return to when playback leaves a DVB channel.
     */
    static String currentPlayerId = Integer.toString(1);

    /**
     * Default list, replaced in the constructor according to the app's player flags.
     */
    private static Pair[] availablePlayers = new Pair[]{
            new Pair("ExoPlayer", Integer.toString(1)),
            new Pair("RcPlayer", Integer.toString(2))
    };

    @JavascriptInterface
    public void setCurrentPlayer(final String playerId) {

        Logger.getInstance().debug(tag, "setCurrentPlayer " + playerId);

        if (playerId == null || playerId.isEmpty()) {
            return;
        }

        for (final Pair player : availablePlayers) {
            if (playerId.equals(player.second)) {
                if (!currentPlayer.equals(playerId)) {
                    Logger.getInstance().debug(tag, "setCurrentPlayer " + player.first);
                    PlayerHolder.initPlayer(Integer.parseInt(playerId));
                    currentPlayer = playerId;
                    // Recorded separately so play() can restore this choice after a DVB channel
                    // has forced player 4.
                    currentPlayerId = playerId;
                }
                break;
            }
        }
    }

    @JavascriptInterface
    public String connectionType() {
        this.logger.debug(this.tag, "connectionType");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIMAX:
                    return "cellular";
                default:
                    return "unknown";
            }
        } else
            return "none";
    }

    @JavascriptInterface
    public int duration() {
        this.logger.debug(this.tag, "duration");
        if (PlayerHolder.getPlayer() == null)
            return 0;
        return PlayerHolder.getPlayer().getBufferPercent();

    }

    @JavascriptInterface
    public void eventDispatcherCallback(String event) {
        logger.info(tag, "eventDispatcherCallback:" + event);
        if (event.equals("onAppPause")) {
            AppState.pauseState = -1;
            frontView = "apppause";
        }
    }

    @JavascriptInterface
    public void exit() {
        this.logger.debug(this.tag, "exit");
        PlayerHolder.getPlayer().stop();
        activity.takeKeyEvents(true);
        activity.moveTaskToBack(true);
    }

    @JavascriptInterface
    public String getAndroidDeviceId() {
        this.logger.debug(this.tag, "getAndroidDeviceId");
        return this.deviceId;
    }

    @JavascriptInterface
    public String getAndroidIDD() {
        return AppState.getAndroidIdd();
    }

    @JavascriptInterface
    public int getApiVersion() {
        this.logger.debug(this.tag, "getApiVersion");
        // Fixed interface version reported to the page script.
        return 4;
    }

    @JavascriptInterface
    public String getAvailablePlayers() {
        return AppState.getAvailablePlayers(availablePlayers);
    }

    @JavascriptInterface
    public float getBrightness() {
        this.logger.debug(this.tag, "getBrightness");
        synchronized (this.volumeLock) {
            float brightness = activity.getWindow().getAttributes().screenBrightness;
            this.logger.debug(this.tag, "getBrightness called and returns: (" + brightness + ")");
            if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
                brightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness", 0) / 255F;
            return brightness * 100F;
        }
    }

    /**
     * Starts at -2 so the first value read is logged; after that only changes are logged, which
     * keeps frequent polling quiet.
     */
    static int lastDuration = -2;

    @JavascriptInterface
    public int getCurrentPos() {

        int res = -1;
        int currentDuration = -1;

        try {
            if (PlayerHolder.getOrCreatePlayer(false) == null) {
                logger.verbose(this.tag, "getCurrentPos = -1");
                return res;
            }

            if (!PlayerHolder.getPlayer().isPlaying()) {
                logger.verbose(this.tag, "getCurrentPos = -1");
                return res;
            }

            currentDuration = PlayerHolder.getPlayer().getDuration();

            if (lastDuration != currentDuration) {
                logger.verbose(this.tag, "getCurrentPos = " + currentDuration);
                lastDuration = currentDuration;
            }

            return currentDuration;

        } catch (Exception e) {
            e.printStackTrace();
            return res;
        }
    }

    @JavascriptInterface
    public String getCurrentUrl() {
        return PlayerHolder.getPlayer().getPlaybackInfo();
    }

    @JavascriptInterface
    public String getDeviceCodecs() {
        this.logger.debug(this.tag, "getDeviceCodecs");
        return CodecInfo.getCodecs().toString();
    }

    @JavascriptInterface
    public String getDeviceId() {
        return AppState.getDeviceId();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        this.logger.debug(this.tag, "getDeviceInfo");
        return AppState.getDeviceInfo(activity, true);
    }

    @JavascriptInterface
    public String getDeviceInfo(boolean checkAvailablePlayers) {
        this.logger.debug(this.tag, "getDeviceInfo");
        return AppState.getDeviceInfo(activity, checkAvailablePlayers);
    }

    @JavascriptInterface
    public String getDeviceSerialNumber() {
        this.logger.debug(this.tag, "getDeviceSerialNumber");
        return DeviceInfo2.getSerialNumber();
    }

    @JavascriptInterface
    public String getHostIPAddress(String hostName, boolean ipv6) {
        return AppState.getHostIpAddress(hostName, ipv6);
    }

    @JavascriptInterface
    public String getKeyValue(String namespace, String key) {
        return CommandGate.getKeyValue(namespace, key);
    }

    @JavascriptInterface
    public String getLaunchingActivityTag() {
        this.logger.debug(this.tag, "getLaunchingActivityTag");
        return AppState.getLaunchingActivityTag();
    }

    @JavascriptInterface
    public String getLocalIpAddress(String mac) {
        this.logger.debug(this.tag, "getLocalIpAddress");
        return AppState.getLocalIpAddress(mac);
    }

    @JavascriptInterface
    public String getMediaTracks() {
        this.logger.debug(this.tag, "getMediaTracks");
        return PlayerHolder.getPlayer().getTitle();
    }

    @JavascriptInterface
    public boolean getMessagingHubWebEnabled() {
        return CommandGate.messagingHubWebEnabled;
    }

    @JavascriptInterface
    public String getNetworkType() {
        this.logger.debug(this.tag, "getNetworkType");
        return AppState.getNetworkType(activity);
    }

    @JavascriptInterface
    public int getScreenHeight() {
        this.logger.debug(this.tag, "getScreenHeight");
        return ScreenInfo.of(activity).height;
    }

    @JavascriptInterface
    public int getScreenWidth() {
        this.logger.debug(this.tag, "getScreenWidth");
        return ScreenInfo.of(activity).width;
    }

    @JavascriptInterface
    public Boolean getSettingsInstalled() {
        this.logger.debug(this.tag, "getSettingsInstalled");
        return AppState.isSettingsInstalled();
    }

    @JavascriptInterface
    public int getVolume() {
        this.logger.debug(this.tag, "getVolume:" + volume);
        if (AppState.getDeviceType().equals("mobile") && !muted)
            volume = getVolumeLocal();
        return volume;
    }

    @JavascriptInterface
    public float getVolumeStep() {
        this.logger.debug(this.tag, "getVolumeStep");
        return (float) (100.0 / this.maxVolume);
    }

    @JavascriptInterface
    public boolean isMute() {
        final int currentVolume = getVolumeLocal();
        if (currentVolume > 0)
            volume = currentVolume;
        return muted;
    }

    @JavascriptInterface
    public boolean isPlaying() {
        boolean result = false;
        if (PlayerHolder.getOrCreatePlayer(false) != null)
            result = PlayerHolder.getPlayer().isPlaying();
        this.logger.debug(this.tag, "isPlaying:" + result);
        return result;
    }

    @JavascriptInterface
    public void mute(int volume) {
        this.logger.debug(this.tag, "mute");
        muted = volume > 0;
        setVolumeLocal(muted ? 0 : this.volume);
    }

    @JavascriptInterface
    public void onStandByModeChange(String standBymode) {
        try {
            boolean mode = false;
            if (standBymode == null || standBymode.equals("exit"))
                mode = false;
            else if (standBymode.equals("enter"))
                mode = true;
            else if (standBymode.equals("cancel")) {
                AppState.setStandByDelay(1800);
            }
            Intent intent = new Intent();
            intent.setAction("bg.brasano.rc.tv.STAND_BY_MODE");
            intent.putExtra("state", mode);
            AppState.sendBroadcast(activity.getApplicationContext(), intent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void pause() {
        this.logger.debug(this.tag, "pause");
        PlayerHolder.getPlayer().pause();
    }

    @JavascriptInterface
    public void play(String url) {
        play(url, null, null);
    }

    @JavascriptInterface
    public void play() {
        this.logger.debug(this.tag, "resume");
        PlayerHolder.getPlayer().start();
    }

    /**
     * Tracks which layer the page believes is on top, so the bring-to-front and bring-to-back
     * calls act only when the state changes.
     */
    String frontView = "webview";

    @JavascriptInterface
    public void playerBringToBack() {
        logger.debug(tag, "playerBringToBack, previousFront=" + frontView);

        if (frontView != "webview") {
            AppState.bringWebViewToFront();
            frontView = "webview";
        }
    }

    @JavascriptInterface
    public void playerBringToFront() {
        logger.debug(tag, "playerBringToFront, previousFront=" + frontView);

        if (frontView != "player") {
            PlayerHolder.getPlayer().reset();
            frontView = "player";
        }
    }

    @JavascriptInterface
    public String processMessagingHubPendingMessages() {
        return AppState.processPendingMessages(0L, "ToolkitJavascript.processMessagingHubPendingMessages");
    }

    @JavascriptInterface
    public void rcLoggerLog(String data) {
        logger.debug(tag, data);
    }

    @JavascriptInterface
    public void rebootDevice() {
        try {
            Intent intent = new Intent();
            intent.setAction("bg.brasano.updater.REBOOT_DEVICE");
            AppState.sendBroadcast(activity.getApplicationContext(), intent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void reloadApp() {
        try {
            String packageName = activity.getPackageName();
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void reloadHome() {
        try {
            PlayerHolder.getOrCreatePlayer(false).stop();
            AppState.reloadHome();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sendEventInfo(String data) {
        sendEventInfoStart(data);
    }

    @JavascriptInterface
    public void sendEventInfoEnd(String data) {
        try {
            AppState.sendEventInfoEnd(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sendEventInfoStart(String data) {
        try {
            AppState.sendEventInfoStart(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setAudioTrackByIndex(int audioTrackIndex) {
        this.logger.debug(this.tag, "setAudioTrackByIndex");
        PlayerHolder.getPlayer().setAspectMode(audioTrackIndex);
    }

    @JavascriptInterface
    public void setBackgroundColor(final String hexStrColor) {
        this.logger.debug(this.tag, "setBackgroundColor");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    backgroundView.setBackgroundColor(Color.parseColor(hexStrColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setBbVersion(String versionShort) {
        AppState.bbVersionNumber = 0;
        if (versionShort != null) {
            AppState.bbVersion = versionShort;

            String[] tokens = versionShort.split("[.]");
            if (tokens != null && tokens.length == 4) {
                try {
                    AppState.bbVersionNumber = Integer.parseInt(tokens[3].replace("M", ""));
                } catch (NumberFormatException nfe) {
                }
            }
            // The version string is saved even when it could not be parsed to a number; a null
            // version saves nothing.
            AppState.saveBbVersion(AppState.bbVersion);
        }
        this.logger.info(this.tag, "setBbVersion:" + versionShort + ", bbVersion=" + AppState.bbVersionNumber);
    }

    @JavascriptInterface
    public void setBrightness(float percent) {
        this.logger.debug(this.tag, "setBrightness called with value: (" + percent + ")");
        final float brightness;
        if (percent != -1.0F)
            brightness = percent / 100.0F;
        else
            brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (volumeLock) {
                    WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                    layoutParams.screenBrightness = brightness;
                    activity.getWindow().setAttributes(layoutParams);
                }
            }
        });
    }

    @JavascriptInterface
    public void setCurrentPos(int position) {
        this.logger.debug(this.tag, "setCurrentPos");
        try {
            PlayerHolder.getPlayer().seekTo(position);
        } catch (Exception e) {
            this.logger.error(this.tag, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setKeyValue(String namespace, String value) {
        CommandGate.setKeyValue(namespace, value);
    }

    @JavascriptInterface
    public void setScreenOrientation(String orientation) {
        if (orientation.equalsIgnoreCase("landscape"))
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else if (orientation.equalsIgnoreCase("portrait"))
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @JavascriptInterface
    public void setSubtitleTrackByIndex(int subtitleTrackIndex) {
        this.logger.debug(this.tag, "setSubtitleTrackByIndex");
        PlayerHolder.getPlayer().setVolume(subtitleTrackIndex);
    }

    @JavascriptInterface
    public void setViewport(int viewX, int viewY, int viewWidth, int viewHeight, String aspectRatio) {
        setViewport(viewX, viewY, viewWidth, viewHeight, aspectRatio, frontView.equals("player"));
    }

    @JavascriptInterface
    public void setViewport(int viewX, int viewY, int viewWidth, int viewHeight, String aspectRatio, Boolean front) {
        if (front == null) {
            front = frontView.equals("player");
        }

        if (front) {
            playerBringToFront();
        } else {
            playerBringToBack();
        }

        logger.debug(this.tag,
                "setViewport(" + viewX +
                        ", " + viewY +
                        ", " + viewWidth +
                        ", " + viewHeight +
                        ", " + aspectRatio +
                        ", " + "front=" + front + ")");

        VideoPlayer player = PlayerHolder.getOrCreatePlayer(false);
        if (player != null)
            player.setLayout(viewX, viewY, viewWidth, viewHeight, aspectRatio);
    }

    @JavascriptInterface
    public void setVolume(int volume) {
        this.logger.debug(this.tag, "setVolume(" + volume + ")");
        this.volume = volume;
        if (volume > 0)
            muted = false;
        setVolumeLocal(volume);
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public int state() {
        this.logger.debug(this.tag, "state");
        return PlayerHolder.getPlayer().state();
    }


    @JavascriptInterface
    public void stop() {
        this.logger.debug(this.tag, "stop");
        PlayerHolder.getPlayer().stop();
    }


    @JavascriptInterface
    public String toolkitTest() {
        String result = "toolkitTest:";

        result += "\n frontViewName:" + frontView;
        result += "\n connectionType:" + connectionType();
        result += "\n RcWebViewWrapperState: \n" + AppState.getWebViewWrapperState();

        if (PlayerHolder.getOrCreatePlayer(false) != null) {
            result += "\n getPlayerName:" + PlayerHolder.getOrCreatePlayer(false).getAgent();
            result += "\n isMute:" + isMute();
            result += "\n isPlaying:" + isPlaying();
            result += "\n duration:" + duration();
            result += "\n getPlayerState: \n" + PlayerHolder.getOrCreatePlayer(false).getVideoUrl();
        }

        return result;
    }

    /**
     * Not read or written by the methods of this class.
     */
    static int dvbSessionState = 0;

    @JavascriptInterface
    public void initDvbChannles() {
        if (!AppState.dvbEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        DvbChannel.init(activity.getApplicationContext());
    }


    @JavascriptInterface
    public void play(String url, String assetShortcode, String assetRef) {

        try {
            // no url: resume the current playback
            if (url == null || url.equals("undefined") || url.length() == 0) {
                PlayerHolder.getPlayer().start();
                return;
            }

            String dvbChannelName = null;

            //DVB (player id 4)
            if (AppState.dvbEnabled && url.startsWith("dvb:")) {
                dvbChannelName = DvbChannel.idFromUrl(url);
                if (DvbChannel.find(dvbChannelName) == null) {
                    Logger.getInstance().error(tag, "DvbChannel not found: " + dvbChannelName);
                } else {
                    // Rebuilds only when the player does not already report 4, and leaves
                    // currentPlayerId untouched so the earlier choice can be restored.
                    if (PlayerHolder.getPlayer().getPosition() != 4) {
                        Logger.getInstance().debug(tag, "setCurrentPlayer DvbPlayer");
                        PlayerHolder.initPlayer(4);
                        currentPlayer = Integer.toString(4);
                    }
                }
            }
            else {
                // Leaving DVB: if player 4 is active, the last non-DVB player id is rebuilt.
                if (PlayerHolder.getPlayer().getPosition() == 4) {
                    Logger.getInstance().debug(tag, "setCurrentPlayer " + currentPlayerId);
                    PlayerHolder.initPlayer(Integer.parseInt(currentPlayerId));
                    currentPlayer = currentPlayerId;
                }
            }

            if (AppState.dvbEnabled && url.startsWith("dvb:") && dvbChannelName != null) {
                logger.debug(this.tag, String.format("Play(%s) - %s", url, PlayerHolder.getPlayer().getAgent()));
                PlayerHolder.getPlayer().setSubtitle(url);
            } else {
                PlayerHolder.getPlayer().stop();
                // pick the player by the operator host
                String op = AppState.getHostName(AppState.getServerUrl());
                // A server host containing ".eta." chooses player 2 for "udp:" URLs and player 1
                // otherwise; if not, a preference for player 2 applies unless the host contains
                // ".skat."; in any other case the current player is kept.
                if (op.contains(".eta.")) {
                    if (url.startsWith("udp:"))
                        PlayerHolder.initPlayer(2);
                    else
                        PlayerHolder.initPlayer(1);
                } else if (AppState.isRcPlayerPreferred() && !op.contains(".skat.")) {
                    PlayerHolder.initPlayer(2);
                }

                logger.debug(this.tag, String.format("Play(%s) - %s", url, PlayerHolder.getPlayer().getAgent()));
                // Asset details are stored in PlayerHolder as well as passed to configure.
                PlayerHolder.setConfig(assetShortcode, assetRef);
                PlayerHolder.getPlayer().configure(url, assetShortcode, assetRef);
            }
        } catch (Exception e) {
            final String errMsg = e.getLocalizedMessage();
            callback.loadUrl(errMsg);
            Logger.getInstance().error(tag, errMsg);
        }
    }
}
