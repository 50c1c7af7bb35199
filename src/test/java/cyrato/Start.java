package cyrato;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README: mvn -B test -Dtest=Start), not part of the normal test run. As the
 * host: the server stand-in on 127.0.0.1 and the route setting come from AppTest; it launches the
 * activity the manifest declares MAIN/LAUNCHER, runs the main looper until the startup chain
 * settles, prints each activity reached with its texts on screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        while (true) {
            Intent next = settle(activity);
            System.out.println("activity: " + activity.getClass().getName());
            for (String text : screen(activity)) System.out.println("  " + text);
            if (next == null) break;
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /**
     * Runs the main looper, its clock following real time, until the activity starts another
     * (returned) or its texts stay unchanged for three seconds (null), at most 30 seconds.
     */
    private static Intent settle(Activity activity) throws InterruptedException {
        List<String> last = null;
        long end = System.currentTimeMillis() + 30000, quiet = 0;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            List<String> texts = screen(activity);
            if (!texts.equals(last)) quiet = System.currentTimeMillis() + 3000;
            else if (System.currentTimeMillis() > quiet) return null;
            last = texts;
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * The texts on screen: the activity's, then those of a dialog showing over it.
     */
    private static List<String> screen(Activity activity) {
        List<String> texts = texts(activity.getWindow().getDecorView(), new ArrayList<>());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView(), texts) : texts;
    }

    /**
     * The texts of the shown TextViews below the view, in drawing order.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        return texts;
    }
}
