/*
 * Sends commands and Valued events to a web page, loads URLs and evaluates JavaScript.
 */
package api;

import android.webkit.ValueCallback;

public interface WebBridge {
    void sendMessage(String command, String data);

    void dispatchEvent(Valued event);

    void loadUrl(String url);

    String evaluateJs(String js, ValueCallback callback);
}
