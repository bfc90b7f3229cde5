package session;

import android.content.Context;
import android.content.SharedPreferences;

import api.WebBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the app's sessions in the preferences and reports each one to the page.
 */
public class AppSession {

    private final SharedPreferences preferences;
    private final WebBridge webBridge;

    public AppSession(Context context, WebBridge webBridge) {
        this.preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        this.webBridge = webBridge;
    }

    /**
     * Records time as this session's start and sends the page the start, the previous start and
     * the session count.
     */
    public void update(long time) {
        long previous = preferences.getLong("lastSession", 0L);
        int count = preferences.getInt("sessionCount", 0) + 1;
        preferences.edit().putLong("lastSession", time).putInt("sessionCount", count).apply();
        try {
            JSONObject stats = new JSONObject();
            stats.put("session", time);
            stats.put("previous", previous);
            stats.put("count", count);
            webBridge.sendMessage("sessionStats", stats.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
