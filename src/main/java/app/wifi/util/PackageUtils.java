/*
 * Tells whether a package is installed by scanning the full list from
 * PackageManager.getInstalledPackages.
 */
package app.wifi.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class PackageUtils {

    //function to check if an app is installed
    public static boolean appIsInstalled(Context context, String packageName) {
        boolean isInstalled = false;

        try {
            // A null context or package name, or any throwable, leaves the answer false.
            if (context != null && packageName != null) {
                List<PackageInfo> appList = context.getPackageManager().getInstalledPackages(0);

                if (appList != null && appList.size() > 0) {
                    // The loop stops at the first package name that matches exactly.
                    for (int i = 0; i < appList.size() && !isInstalled; i++) {
                        if (packageName.equals(appList.get(i).packageName)) {
                            isInstalled = true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }

        return isInstalled;
    }
}
