/*
 * Holds the state shared by concrete players: the host Activity, layout spec, current URL and the
 * four VideoPlayer listeners, kept in package-private fields so subclasses in this package assign
 * and read them directly. Helpers turn a LayoutSpec into RelativeLayout parameters and move work
 * onto the UI thread.
 */
package app.player;

import android.app.Activity;
import android.widget.RelativeLayout;

import api.VideoPlayer;

import common.LayoutSpec;

public abstract class BasePlayer2 {
    LayoutSpec layoutSpec;
    Activity activity;
    VideoPlayer.UrlListener urlListener;
    VideoPlayer.PreparedListener preparedListener;
    VideoPlayer.ActionListener actionListener;
    VideoPlayer.StateListener stateListener;
    String url;

    BasePlayer2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Width and height become the view size, and the four spec edges become margins in left, top,
     * right, bottom order.
     */
    static RelativeLayout.LayoutParams buildLayoutParams(LayoutSpec layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layout.getWidth(), layout.getHeight());
        params.setMargins(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom());
        return params;
    }

    /**
     * Activity.runOnUiThread runs the task at once when already on the UI thread, otherwise posts
     * it there.
     */
    void runOnMain(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Default ratio; protected so a subclass can override it.
     */
    protected float getAspectRatio() { return 1.7777F; }

    /**
     * Returns the stored URL, which stays null until a subclass assigns it.
     */
    public String getPlaybackInfo() {
        return url;
    }
}
