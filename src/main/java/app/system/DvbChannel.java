package app.system;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import logging.Logger;

/**
 * A channel of the TV input framework. init reads the channel list from TvContract; the page names
 * a channel by its display number in a url of the form dvb:NUMBER, optionally followed by
 * ?position=MS, a time-shift position in the input's clock (milliseconds).
 */
public class DvbChannel {
    private static final String TAG = "DvbChannel";
    private static final String PREFS = "dvb";
    private static final String PREF_LAST = "lastChannel";
    private static final String SCHEME = "dvb:";
    private static final String POSITION = "position=";

    private static final Map<String, DvbChannel> channels = new LinkedHashMap<>();
    private static TvInputManager tvInputManager;

    private final long key;
    private final String id;
    private final String inputId;

    private volatile long startPosition;
    private volatile long currentPosition;

    DvbChannel(long key, String id, String inputId) {
        this.key = key;
        this.id = id;
        this.inputId = inputId;
    }

    /**
     * Replaces the list with the channels TvContract holds now. A provider that cannot be read
     * leaves the list empty.
     */
    public static synchronized void init(Context context) {
        tvInputManager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
        channels.clear();
        String[] projection = {
                TvContract.Channels._ID,
                TvContract.Channels.COLUMN_DISPLAY_NUMBER,
                TvContract.Channels.COLUMN_INPUT_ID
        };
        try (Cursor cursor = context.getContentResolver().query(TvContract.Channels.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                DvbChannel channel = new DvbChannel(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                if (channel.id != null) {
                    channels.put(channel.id, channel);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "Unable to read channels: " + e.getMessage());
        }
        Logger.getInstance().debug(TAG, "channels: " + channels.size());
    }

    public static synchronized DvbChannel find(String id) {
        return id == null ? null : channels.get(id);
    }

    /**
     * "dvb:101?position=5000" gives "101".
     */
    public static String idFromUrl(String url) {
        if (url == null) return null;
        String id = url.startsWith(SCHEME) ? url.substring(SCHEME.length()) : url;
        int query = id.indexOf('?');
        return query < 0 ? id : id.substring(0, query);
    }

    /**
     * The position the url asks for, -1 (live) when it names none or a malformed one.
     */
    public static long positionFromUrl(String url) {
        int query = url == null ? -1 : url.indexOf('?');
        if (query < 0) return -1;
        for (String parameter : url.substring(query + 1).split("&")) {
            if (parameter.startsWith(POSITION)) {
                try {
                    return Long.parseLong(parameter.substring(POSITION.length()));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    public static void rememberLast(Context context, long key) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(PREF_LAST, key).apply();
    }

    /**
     * The time-shift source is the channel tuned last.
     */
    public static Uri getTimeShiftUri(Context context) {
        long key = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(PREF_LAST, -1);
        return TvContract.buildChannelUri(key);
    }

    public TvInputInfo getInputInfo() {
        return tvInputManager == null ? null : tvInputManager.getTvInputInfo(inputId);
    }

    public Uri getUri() {
        return TvContract.buildChannelUri(key);
    }

    public long getKey() { return key; }

    public String getId() { return id; }

    public String getInputId() { return inputId; }

    public long getStartPosition() { return startPosition; }

    public void setStartPosition(long position) { this.startPosition = position; }

    public long getCurrentPosition() { return currentPosition; }

    public void setCurrentPosition(long position) { this.currentPosition = position; }

    /**
     * The live edge of the time-shift buffer: now, once the input has reported a buffer start,
     * and 0 while the channel has no buffer.
     */
    public long getLiveTime() {
        return startPosition > 0 ? System.currentTimeMillis() : 0;
    }

    /**
     * No track is picked per channel, so the preferences below decide.
     */
    public boolean hasTrackSelection() {
        return false;
    }

    public String getAudioPreference() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Subtitles stay off unless chosen.
     */
    public String getSubtitlePreference() {
        return "";
    }
}
