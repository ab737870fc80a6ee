package testsupport;

import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;

import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

/**
 * Robolectric runs the whole suite in one app process whose static state lives on from test to test, where Android
 * would have closed the last test's screens. Before each test (META-INF/services names this class), the windows that
 * the last test left open are closed, so late answers no longer lay them out; its requests still under way are let
 * finish, so their answers land in the main thread's queue that Robolectric then clears; and the event bus starts
 * with no subscribers, so the last test's screens no longer hear this test's events.
 */
public class FreshStart implements TestEnvironmentLifecyclePlugin {
    /** the windows of the test that runs now (null before the first test) */
    private static WindowManagerGlobal windows;

    @Override
    public void onSetupApplicationState() {
        WindowManagerGlobal last = windows;
        windows = WindowManagerGlobal.getInstance();
        if (last == null) {
            return;
        }
        List<ViewRootImpl> open = ReflectionHelpers.getField(last, "mRoots");
        for (ViewRootImpl window : new ArrayList<>(open)) {
            if (window.getView() != null) {
                // its pending layout went with the main thread's queue that Robolectric cleared
                ReflectionHelpers.setField(window, "mTraversalScheduled", false);
                ReflectionHelpers.callInstanceMethod(window, "die", ClassParameter.from(boolean.class, true));
            }
        }
        Dispatcher requests = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 10_000;
        while (requests.runningCallsCount() + requests.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        requests.cancelAll();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}
