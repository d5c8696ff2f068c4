/*
 * Starts the app as the device launcher would and follows it one screen further, inside a
 * Robolectric run with native graphics at 360 by 720 dp. The package manager's launch intent names
 * the first activity, which is loaded by class name and built; the activity it starts is taken
 * from its shadow and built the same way. waitUntil then runs the main looper until hasRows finds
 * a RecyclerView with children. After that, printTexts walks the visible view tree and the decor
 * view is drawn into a bitmap.
 */
package com.tormelin.ereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the start of the app (README). Launches the manifest's launcher activity, follows it to the screen it
 * opens, prints the texts that screen shows and writes target/screenshot.png. Run: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        stubserver.StubServer.ensureStarted();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Robolectric does not start the next activity on its own; it only records the intent,
        // which is taken here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        View root = main.getWindow().getDecorView();
        // the server's answers come back on other threads: run the main looper until the lists show them
        TestUtilKt.waitUntil(10_000, () -> hasRows(root));
        System.out.println("screen: " + main.getClass().getName());
        printTexts(root);
        // Sized from the decor view, which setup has laid out at the configured screen size.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png " + root.getWidth() + "x" + root.getHeight());
    }

    /**
     * Depth-first search for a RecyclerView with at least one child view, meaning some rows have
     * been laid out; the search does not look inside a RecyclerView's children.
     */
    private static boolean hasRows(View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) return ((ViewGroup) v).getChildCount() > 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasRows(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    private static void printTexts(View v) {
        // A hidden or gone view is skipped together with its whole subtree, so only texts on
        // screen are printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
