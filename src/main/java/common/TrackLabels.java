package common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * The audio and subtitle tracks of the current stream, as the page gets them from getMediaTracks:
 * {"audio":[{"id":..,"language":"..","selected":..}],"subtitles":[...]}. The id is what the
 * player's track setters take. The lists are filled from the player's callbacks and read from
 * the page's thread, hence the synchronized methods.
 */
public class TrackLabels {
    private final List<Label> audio = new ArrayList<>();
    private final List<Label> text = new ArrayList<>();

    private static class Label {
        final int id;
        final String language;
        float weight;

        Label(int id, String language) {
            this.id = id;
            this.language = language == null ? "" : language;
        }
    }

    public synchronized void addAudioLabel(String language, int id) {
        audio.add(new Label(id, language));
    }

    public synchronized void addTextLabel(String language, int id) {
        text.add(new Label(id, language));
    }

    public synchronized void clear() {
        audio.clear();
        text.clear();
    }

    /**
     * Gives every track the weight preferredWeight when its language is the preferred one for its
     * kind and otherWeight when not. A track is reported selected while its weight is above 0.
     * Languages match in their two- or three-letter forms, so "en" matches "eng".
     */
    public synchronized void applyPreferences(String audioLanguage, String textLanguage, float otherWeight, float preferredWeight) {
        for (Label label : audio) {
            label.weight = sameLanguage(label.language, audioLanguage) ? preferredWeight : otherWeight;
        }
        for (Label label : text) {
            label.weight = sameLanguage(label.language, textLanguage) ? preferredWeight : otherWeight;
        }
    }

    public synchronized String getTitle() {
        JSONObject title = new JSONObject();
        try {
            title.put("audio", toJson(audio));
            title.put("subtitles", toJson(text));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return title.toString();
    }

    private static JSONArray toJson(List<Label> labels) throws JSONException {
        JSONArray array = new JSONArray();
        for (Label label : labels) {
            array.put(new JSONObject()
                    .put("id", label.id)
                    .put("language", label.language)
                    .put("selected", label.weight > 0));
        }
        return array;
    }

    private static boolean sameLanguage(String a, String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) return false;
        if (a.equalsIgnoreCase(b)) return true;
        try {
            return new Locale(a).getISO3Language().equalsIgnoreCase(new Locale(b).getISO3Language());
        } catch (MissingResourceException e) {
            return false;
        }
    }
}
