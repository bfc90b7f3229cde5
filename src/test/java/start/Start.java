/*
 * Launches MainActivity and then TvActivity under Robolectric with native graphics. For each it
 * prints the URL its WebView last loaded, the rcPlayer JavaScript interface, the player in
 * PlayerHolder and its agent, and which of five views are shown. It then draws the window's root
 * view into a bitmap and saves it as target/<name>.png. It asserts nothing and only reports.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import app.player.PlayerHolder;
import bg.brasano.csw.tv.R;
import bg.brasano.rc.tv.MainActivity;
import bg.brasano.rc.tv.TvActivity;

/**
 * The start: launches both screens under Robolectric, prints what each shows and saves a PNG of
 * each window under target/. Run on demand only: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Both screens read the player through the static PlayerHolder, so the second print shows
        // whatever the holder holds after TvActivity's setup.
        show(Robolectric.buildActivity(MainActivity.class).setup().get(), "MainActivity");
        show(Robolectric.buildActivity(TvActivity.class).setup().get(), "TvActivity");
    }

    private static void show(Activity activity, String name) throws Exception {
        // ShadowWebView records what was loaded and which JavaScript interfaces were added, so
        // these values can be read without a real browser.
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        System.out.println("== " + name);
        System.out.println("URL loaded      : " + web.getLastLoadedUrl());
        System.out.println("rcPlayer        : " + web.getJavascriptInterface("rcPlayer"));
        System.out.println("player          : " + PlayerHolder.getPlayer());
        // getAgent is called on the holder's player directly, so a null player throws here after
        // the line above has printed null.
        System.out.println("player agent    : " + PlayerHolder.getPlayer().getAgent());
        for (int id : new int[] {R.id.background, R.id.main_content, R.id.webview, R.id.target_view, R.id.loadingView}) {
            View v = activity.findViewById(id);
            // %-16s left-aligns the resource entry name in 16 columns to match the labels above.
            // isShown is true only when the view and each ancestor are visible.
            System.out.println(String.format("%-16s: %s", activity.getResources().getResourceEntryName(id),
                    v.isShown() ? "visible" : "not shown"));
        }
        View root = activity.getWindow().getDecorView();
        // A decor view with a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window          : " + png.getAbsolutePath());
    }
}
