// Stand-in for the native signature check library: compares the app's signing certificate with the one a setting names.
package cheung.signatrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import com.blankj.utilcode.util.Utils;

import java.security.MessageDigest;

public class Check {

    /**
     * The expected SHA-256 of the signing certificate (hex) is the setting app.signature; the
     * native original had it built in. When the app is signed otherwise, the process ends, as
     * a repackaged app should. Without the setting there is nothing to compare with.
     */
    public static void CheckOut() {
        String expected = System.getProperty("app.signature");
        if (expected == null || expected.isEmpty()) {
            return;
        }
        boolean match = false;
        try {
            Context context = Utils.getApp();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures == null ? new Signature[0] : info.signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) {
                    hex.append(String.format("%02x", b));
                }
                match |= hex.toString().equalsIgnoreCase(expected.replace(":", ""));
            }
        } catch (Exception e) {
            match = false;
        }
        if (!match) {
            Process.killProcess(Process.myPid());
        }
    }
}
