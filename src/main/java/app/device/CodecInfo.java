/*
 * Lists the device's decoders as a JSON array by walking the platform codec list and skipping
 * encoders; each entry holds the codec's name and the MIME types it reports.
 */
package app.device;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CodecInfo {

    private CodecInfo() {
    }

    /**
     * The decoders of the device, each with its name and the MIME types it takes.
     */
    public static JSONArray getCodecs() {
        JSONArray codecs = new JSONArray();
        // ALL_CODECS also takes in the codecs that REGULAR_CODECS leaves out.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder())
                continue;
            try {
                JSONObject codec = new JSONObject();
                codec.put("name", info.getName());
                codec.put("types", new JSONArray(info.getSupportedTypes()));
                codecs.put(codec);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return codecs;
    }
}
