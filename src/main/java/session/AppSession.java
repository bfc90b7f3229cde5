/*
 * Saves each session time under lastSession in the private session preferences, then sends the
 * same value to the page as a sessionStats message whose data is {"session": time}.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

import api.WebBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the app's session time in the preferences and reports it to the page.
 */
public class AppSession {

    private final SharedPreferences preferences;
    private final WebBridge webBridge;

    public AppSession(Context context, WebBridge webBridge) {
        this.preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        this.webBridge = webBridge;
    }

    public void update(long time) {
        // The value is stored before the JSON is built, so a JSON failure below loses only the
        // message and never the saved time.
        preferences.edit().putLong("lastSession", time).apply();
        try {
            JSONObject stats = new JSONObject();
            stats.put("session", time);
            webBridge.sendMessage("sessionStats", stats.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
