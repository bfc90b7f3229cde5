/*
 * Sets up one WebView with JavaScript and DOM storage turned on and drives its life. resume loads
 * the start page once and later wakes the view, while shutdown pauses it. When a page finishes,
 * the WebViewClient either sends a logout page back to the start page, or hides the loading view,
 * runs the optional hook and sends ON_PAGE_FINISHED. The WebChromeClient moves a full-screen view
 * into targetView and hides mainContent until the page leaves full screen, so setContainers must
 * be called before any page goes full screen.
 */
package app.webplayer.bridge;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import api.WebBridge;

import events.AppEvent;

import logging.Logger;

/**
 * Wraps the page's WebView: loads the start page, hides the loading view once the page has
 * finished, shows the page's full-screen video over the page and goes back to the start page
 * after a logout.
 */
public class PlayerController {
    private static final String TAG = "RcWebViewWrapper";
    /**
     * A second back press within this time, the length of a short toast, closes the app.
     */
    private static final long BACK_PRESS_INTERVAL = 2000L;

    private final WebView webView;
    private final Window window;
    private final String startUrl;
    private final Activity activity;
    private final RelativeLayout loadingView;
    private final String deviceType;

    private FrameLayout targetView;
    private FrameLayout mainContent;
    private String logoutUrl;
    private Runnable onPageFinishedRunnable;
    private WebBridge eventDispatcher;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * loaded becomes true on the first resume and stays true; running follows resume and shutdown,
     * so the WebView is paused or woken only once per change.
     */
    private boolean loaded;
    private boolean running;
    private String currentUrl;
    /**
     * The uptime of the last back press that showed the message; 0 until the first press.
     */
    private long lastBackPress;

    public PlayerController(WebView webView, Window window, String startUrl, Activity activity, RelativeLayout loadingView, String deviceType) {
        this.webView = webView;
        this.window = window;
        this.startUrl = startUrl;
        this.activity = activity;
        this.loadingView = loadingView;
        this.deviceType = deviceType;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage lets the page use localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.getInstance().debug(TAG, "onPageFinished " + url);
                currentUrl = url;
                // A prefix match, so the logout url followed by a query still counts; the loading
                // view, the hook and the event below are then skipped for that page.
                if (logoutUrl != null && url != null && url.startsWith(logoutUrl)) {
                    view.loadUrl(PlayerController.this.startUrl);
                    return;
                }
                // Hidden after every finished page, not only the first one.
                PlayerController.this.loadingView.setVisibility(View.GONE);
                if (onPageFinishedRunnable != null)
                    onPageFinishedRunnable.run();
                if (eventDispatcher != null)
                    eventDispatcher.dispatchEvent(AppEvent.ON_PAGE_FINISHED);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second full-screen request while one is shown is refused at once by telling
                // the page that its view is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                // targetView and mainContent come from setContainers; before that call they are
                // null, and this line throws NullPointerException.
                targetView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                targetView.setVisibility(View.VISIBLE);
                targetView.bringToFront();
                mainContent.setVisibility(View.GONE);
                PlayerController.this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onHideCustomView() {
                // A hide with no view shown, such as after a refused request, does nothing.
                if (customView == null)
                    return;
                targetView.removeView(customView);
                targetView.setVisibility(View.GONE);
                mainContent.setVisibility(View.VISIBLE);
                customView = null;
                // The page is told only after the layout has been put back.
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        });
    }

    public void setContainers(FrameLayout targetView, FrameLayout mainContent) {
        this.targetView = targetView;
        this.mainContent = mainContent;
    }

    /**
     * Whether page media may start without a user gesture.
     */
    public void setAutoStart(boolean autoStart) {
        // The setting is the inverse of autoStart: true sets requiresUserGesture to false.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(!autoStart);
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public void setOnPageFinishedRunnable(Runnable runnable) {
        this.onPageFinishedRunnable = runnable;
    }

    public void setEventDispatcher(WebBridge eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Loads the start page the first time; later calls wake the WebView that shutdown paused.
     */
    public void resume() {
        if (!loaded) {
            loaded = true;
            // On the first call the WebView has not been paused, so it only needs to load
            // startUrl.
            webView.loadUrl(startUrl);
        } else if (!running) {
            webView.onResume();
            webView.resumeTimers();
        }
        running = true;
    }

    public void shutdown() {
        // A second shutdown, or one before resume, does nothing. pauseTimers pauses the timers of
        // every WebView in the process, not only this one.
        if (!running)
            return;
        running = false;
        webView.onPause();
        webView.pauseTimers();
    }

    /**
     * Returns true on a second press within BACK_PRESS_INTERVAL; the first one shows message.
     */
    public boolean confirmBackPress(String message) {
        long now = SystemClock.uptimeMillis();
        // Presses at 10000 and 11500 ms give false and then true; presses at 10000 and 12500 both
        // give false, the second one starting a new window. lastBackPress is not reset after a
        // true, so a third quick press also returns true.
        if (lastBackPress != 0 && now - lastBackPress < BACK_PRESS_INTERVAL)
            return true;
        lastBackPress = now;
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    public void reloadHome() {
        // Callers may be on any thread, and the WebView is used only from the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(startUrl);
            }
        });
    }

    public void bringWebViewToFront() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Raises mainContent to the top of its parent's children.
                mainContent.bringToFront();
            }
        });
    }

    public String getState() {
        // Multi-line text for diagnostics; the url stays null until the first page finishes.
        return "url: " + currentUrl
                + "\n loaded: " + loaded
                + "\n running: " + running
                + "\n loadingVisible: " + (loadingView.getVisibility() == View.VISIBLE)
                + "\n customView: " + (customView != null);
    }
}
