/*
 * Tells whether a service of the given class is in the running list from ActivityManager.
 */
package app.wifi.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service, and the match is on the fully
            // qualified class name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }
}
