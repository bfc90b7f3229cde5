package app.system;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches of the page's messaging hub and the page's key-value store, kept in the preferences as
 * one JSON object per namespace.
 */
public final class CommandGate {

    /**
     * Cleared once the launcher's hub delivers commands, so the page does not connect on its own.
     */
    public static boolean messagingHubWebEnabled = true;

    private CommandGate() {
    }

    public static void setKeyValue(String namespace, String value) {
        AppState.getPreferences().edit().putString("kv_" + namespace, value).apply();
    }

    /**
     * Returns null when the namespace or the key is missing, or the stored value is no JSON object.
     */
    public static String getKeyValue(String namespace, String key) {
        String stored = AppState.getPreferences().getString("kv_" + namespace, null);
        if (stored == null)
            return null;
        try {
            return new JSONObject(stored).optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }
}
