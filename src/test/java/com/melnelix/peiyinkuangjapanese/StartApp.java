package com.melnelix.peiyinkuangjapanese;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import testsupport.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (`mvn test -Dtest=StartApp`, not part of the test run): starts the stand-in backend,
 * then does the host's part of starting the app: the Application from the manifest, the activity of the launcher
 * intent, and each activity the app itself starts from there. A PNG of every screen reached goes to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(type, intent).setup();
            intent = runUntilNextActivity(Duration.ofSeconds(1));
            save(new File(dir, n + "-" + type.getSimpleName() + ".png"));
            if (intent == null) {
                intent = runUntilNextActivity(Duration.ofSeconds(20));
            }
        }
    }

    /** runs the app's clock (and lets the backend's answers arrive) until it starts an activity, or time is up */
    private static Intent runUntilNextActivity(Duration time) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** draws every window on the screen (the activity, then dialogs and popups on top) into one PNG */
    private static void save(File png) throws Exception {
        android.util.DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        // stacking order: by window type, then by order of adding (a stable sort keeps the list's order)
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        roots.sort(Comparator.comparingInt(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type));
        for (View root : roots) {
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
