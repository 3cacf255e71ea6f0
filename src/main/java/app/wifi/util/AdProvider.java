/*
 * Picks which promoted app to show next from the shared AdRegistry list, skipping apps already
 * installed on the device. getAd walks the list from the index kept by AdPositionStore and stores
 * the index after the chosen ad, so successive calls rotate through the list. hasUninstalledAd is
 * checked first so that the restart from index 0 always has something to find, and index writes
 * after a hit go through SaveAdPositionTask off the calling thread.
 */
package app.wifi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import data.AdRegistry;
import preferences.AdPositionStore;
import objects.AdObject;

public class AdProvider {

    public static AdObject getAd(Context context) {
        try {

            if (context != null) {

                // Without at least one uninstalled ad, the scan and the restart below would find
                // nothing, so this check is what keeps the recursive call from repeating forever.
                if (AdRegistry.ads != null && AdRegistry.ads.size() > 0 && hasUninstalledAd(context)) {

                    // start from the last saved position and look for an ad whose app is not installed
                    int position = new AdPositionStore(context).getLastAdPosition();
                    boolean hasAd = false;

                    // A saved index can exceed the list after it shrinks; for example, a saved 5
                    // with 3 ads starts again at 0.
                    if (position >= AdRegistry.ads.size())
                        position = 0;

                    while (position < AdRegistry.ads.size() && !hasAd) {

                        if (!PackageUtils.appIsInstalled(context, AdRegistry.ads.get(position).getPackageName()))
                            hasAd = true;
                        else
                            position++;
                    }

                    // With no ad found the call below starts again from 0, so 0 is saved at once for it.
                    if (hasAd)
                        new SaveAdPositionTask(context, position + 1).execute();
                    else
                        new AdPositionStore(context).saveAdPosition(0);

                    // Example with 3 ads and a saved index of 2: if ad 2 is installed, the loop
                    // ends at 3 with none found, 0 is saved and the call repeats from 0.
                    return hasAd ? AdRegistry.ads.get(position) : getAd(context);
                } else
                    new SaveAdPositionTask(context, 0).execute();
            }
        } catch (Throwable t) {
        }

        // Reached when context is null, when no ad is available, or when any throwable above was
        // swallowed.
        return null;
    }

    private static boolean hasUninstalledAd(Context context) {
        boolean hasAd = false;

        if (context != null && AdRegistry.ads != null && AdRegistry.ads.size() > 0) {

            int position = 0;

            while (position < AdRegistry.ads.size() && !hasAd) {

                if (!PackageUtils.appIsInstalled(context, AdRegistry.ads.get(position).getPackageName()))
                    hasAd = true;
                else
                    position++;
            }
        }
        return hasAd;
    }

    public static String getUrlAdQuality(Context context) {
        return NetworkUtils.isConnectionFast(context) ? "https://www.promo-host.example/assets/images/apps/icon/" : "https://www.promo-host.example/assets/images/apps/icon-low/";
    }

    /**
     * Writes one index through AdPositionStore on a background thread, keeping the context until
     * the task runs.
     */
    private static class SaveAdPositionTask extends AsyncTask<Void, Void, Void> {
        private int position;
        private @SuppressLint("StaticFieldLeak")
        Context context;

        SaveAdPositionTask(Context context, int position) {
            this.position = position;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            new AdPositionStore(context).saveAdPosition(position);
            return null;
        }
    }

}
