/*
 * Checks for WRITE_EXTERNAL_STORAGE and asks for it when needed; only Marshmallow and later need a
 * runtime grant.
 */
package app.wifi.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    /**
     * Returns true when the permission is already held, below Marshmallow, or with a null
     * activity. Otherwise it starts the system request and returns false, and the outcome arrives
     * later through the activity's permission result callback carrying requestCode.
     */
    public static boolean checkWriteExternalStoragePermission(Activity activity, int requestCode) {

        try {
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        return false;
                    }
                }
            }
        } catch (Throwable t) {
        }

        return true;
    }

    public static boolean isWriteExternalStoragePermissionsEnabled(Activity activity) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // A null activity throws here and is reported as false.
                return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Throwable t) {
            return false;
        }

        return true;
    }
}
