// Stand-in for the HMS screen a sign-in intent opens (Huawei HMS SDK, not served): with no HMS Core on the device it closes at
// once, cancelled, and nothing is signed in.
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.os.Bundle;

public class NoHmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
