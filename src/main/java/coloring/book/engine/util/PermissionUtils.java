/*
 * Runtime permission helpers. checkPermission either reports that a permission is held or starts
 * the request. onRequestPermissionsResult later routes the answer to a granted or a denied action.
 */
package coloring.book.engine.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    /** True when held; else requested with requestCode, for the activity's onRequestPermissionsResult. */
    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /** When thisRequest: runs granted if every permission was granted, else denied. */
    public static void onRequestPermissionsResult(boolean thisRequest, int[] grantResults, Runnable granted, Runnable denied) {
        if (!thisRequest) {
            return;
        }
        // An empty result array, which Android delivers when the request was interrupted, counts
        // as denied.
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        (all ? granted : denied).run();
    }
}
