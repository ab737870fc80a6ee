package storage;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The application context, for code that has no context of its own at hand.
 */
public class AppContextHolder {

    public static Context get() {
        return Utils.getApp();
    }
}
