// Stand-in for MobSDK (Mob ShareSDK, not served): keeps the app context for sharing.
package com.mob;

import android.content.Context;

public final class MobSDK {
    private static Context context;

    private MobSDK() {
    }

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The privacy consent goes to Mob's server, which does not exist here; callback is not called. */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
