/*
 * Runs a full start of the app under Robolectric with native graphics on a 411 by 891 dp screen,
 * and writes what the main screen shows to PNG files. start() points the app at the local servers
 * and walks through the intro's permission step. It then carries the intent the intro started over
 * into a MainActivity, waits for its page and menu, and saves the screen before and after opening
 * the side menu. save() renders any laid-out view into a bitmap.
 */
package com.dalmelio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the stand-ins, launches the app
 * from its launcher activity as a user would, and shows what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppRun.pointAtStandIns();
        System.out.println("shop backend stand-in:    " + AppRun.backend.url());
        System.out.println("payment gateway stand-in: " + AppRun.gateway.url());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_text_view_permissions_user_ok).performClick();
        AppRun.answerPermissionRequest(intro, true);
        // Three seconds of looper time let the intro's pending, delayed work run before the intent
        // it started is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits in real time, for at most ten seconds, because the menu comes from the backend
        // over the network; the screenshot is taken even if the condition never held.
        AppRun.idleUntil(() -> AppRun.mainUrl(main) != null && !AppRun.categoryTitles(main).isEmpty());
        System.out.println("main WebView loaded:      " + AppRun.mainUrl(main));
        System.out.println("side menu categories:     " + AppRun.categoryTitles(main));
        save(main.getWindow().getDecorView(), "target/main-screen.png");

        main.findViewById(R.id.maac_layout_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(main.getWindow().getDecorView(), "target/main-screen-menu.png");
        System.out.println("screens saved:            target/main-screen.png, target/main-screen-menu.png");
    }

    private static void save(View view, String path) throws Exception {
        // The bitmap is sized from the view's laid-out width and height, so the view must already
        // be measured; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
