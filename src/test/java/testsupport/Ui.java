package testsupport;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** what a user does on a screen in a test: find a view by its text, tap it, follow the screen it starts */
public final class Ui {

    /** runs the app's clock along with real time (its delayed work and the backend's answers) until done holds; fails after 15 s */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** once the window has laid out: the part of view shown on screen (empty when none is) */
    public static Rect onScreen(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Rect r = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(r) ? r : new Rect();
    }

    /** whether view and sheet are both on screen and no shown part of sheet lies over view */
    public static boolean uncovered(View view, View sheet) {
        Rect v = onScreen(view);
        Rect s = onScreen(sheet);
        return !v.isEmpty() && !s.isEmpty() && !Rect.intersects(v, s);
    }

    /** the first shown view under root whose text is text, or null */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** waits until a view showing text is there, then taps it (or the nearest clickable view around it) */
    public static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View[] found = new View[1];
        until(() -> (found[0] = find(root, text)) != null);
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
    }

    /** taps view as a user taps it on screen. A Robolectric window stays hidden to its views (it never draws), and a
     *  Lottie animation that the tap starts plays, and so reaches its end, only while its view is seen: view is told
     *  it is seen, and again after each layout, as a list's rebind passes its rows the window's state */
    public static void tapShown(View view) {
        view.performClick();
        view.onVisibilityAggregated(true);
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> view.onVisibilityAggregated(true));
    }

    /** waits for a dialog showing text, then taps it there */
    public static void tapInDialog(String text) {
        until(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** waits for a popup window showing text, then taps it there */
    public static void tapInPopup(String text) {
        until(() -> popup() != null && popup().isShowing() && find(popup().getContentView(), text) != null);
        tap(popup().getContentView(), text);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** the next activity the app started, created and shown as Android would, its window given the focus */
    public static <T extends Activity> T next(Class<T> type) {
        T a = Robolectric.buildActivity(type, started(type)).setup().get();
        a.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        return a;
    }

    /** waits for the app to start an activity and checks that it is of type */
    public static Intent started(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return next[0];
    }
}
