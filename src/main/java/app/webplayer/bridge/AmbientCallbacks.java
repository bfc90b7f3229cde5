package app.webplayer.bridge;

import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import api.Valued;
import api.WebBridge;

import events.PlaybackEvent;
import events.RemoteKey;

import org.json.JSONObject;

/**
 * Calls into the page's rcmw object. Every call runs on the WebView's thread and only when the
 * page defines the function.
 */
public class AmbientCallbacks implements WebBridge {

    private final WebView webView;
    private final Handler handler;

    public AmbientCallbacks(WebView webView) {
        this.webView = webView;
        this.handler = new Handler(webView.getContext().getMainLooper());
    }

    private void runJs(String function, String args) {
        evaluateJs("if(typeof(rcmw." + function + ") == 'function') rcmw." + function + "(" + args + ")", null);
    }

    @Override
    public void dispatchEvent(Valued event) {
        runJs("dispatchEvent", JSONObject.quote(event.getValue()));
    }

    public void sendKey(RemoteKey key) {
        runJs("dispatchKey", key.getCode() + ", " + JSONObject.quote(key.getValue()));
    }

    @Override
    public void sendMessage(String command, String data) {
        runJs("onMessage", JSONObject.quote(command) + ", " + JSONObject.quote(data));
    }

    @Override
    public void loadUrl(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * The script runs later on the WebView's thread; its result goes to callback. Returns the
     * script as queued.
     */
    @Override
    public String evaluateJs(final String js, final ValueCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, callback);
            }
        });
        return js;
    }

    public void onPlayerError(String message) {
        sendMessage(PlaybackEvent.PLAYBACK_ERROR.getValue(), message);
    }
}
