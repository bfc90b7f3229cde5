package common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size of the whole display in pixels. bottomInset is the part of it at the bottom that the
 * system keeps for itself (the navigation bar), 0 when there is none.
 */
public class ScreenInfo {
    public final int width;
    public final int height;
    public final int bottomInset;

    ScreenInfo(int width, int height, int bottomInset) {
        this.width = width;
        this.height = height;
        this.bottomInset = bottomInset;
    }

    public static ScreenInfo of(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(real);
        wm.getDefaultDisplay().getMetrics(usable);
        return new ScreenInfo(real.widthPixels, real.heightPixels, real.heightPixels - usable.heightPixels);
    }
}
