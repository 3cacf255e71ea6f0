/*
 * Watches for an advertised app to be installed and reports the install. On creation the service
 * polls every 5 seconds whether the target package is on the device. On a match it sends an
 * install event through StatisticsClient and stops itself, and a 300000 ms (5 minute) timeout
 * stops it if no install is seen. The package name, country code and ad type come as intent extras
 * through onStartCommand or onBind. They live in static fields and are also written to
 * AdPositionStore, from which a poll reloads any field that is null or empty.
 */
package events;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import preferences.AdPositionStore;

import app.wifi.util.PackageUtils;

public class InstallAppService extends Service {

    private Handler handler, timeoutHandler;
    /**
     * Set true by a detected install or by the timeout; while it is false, each poll schedules the
     * next one.
     */
    private boolean installed;

    /**
     * Empty or null means the value is not known yet, which makes the next poll read the value
     * saved in AdPositionStore.
     */
    private static String packageName = "";
    private static String countryCode = "";
    private static String adType = "";

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            packageName = bundle.getString("package_name");
            countryCode = bundle.getString("country_code");
            adType = bundle.getString("ad_type");

            new SaveSettingsTask(getApplicationContext(), packageName, countryCode, adType).execute();

            // Removing the pending timeout before posting a new one restarts the 5 minute deadline
            // from this bind instead of leaving two deadlines running.
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(timeoutRunnable);

            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(timeoutRunnable, 300000); // 5 minutos
        }
        return null;
    }

    @Override
    public void onCreate() {
        try {
            installed = false;
            handler = new Handler();
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(timeoutRunnable, 300000); // 5 minutos
            handler.postDelayed(checkInstallRunnable, 5000); // 5 segundos
        } catch (Throwable ignored) { }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                packageName = bundle.getString("package_name");
                countryCode = bundle.getString("country_code");
                adType = bundle.getString("ad_type");

                new SaveSettingsTask(getApplicationContext(), packageName, countryCode, adType).execute();
            }
        } catch (Throwable ignored) { }
        // START_STICKY asks the system to recreate the service after it is killed, and the restart
        // may bring a null intent. If the process was gone too, the static fields start empty and
        // polling reloads them from AdPositionStore.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopped from outside: polling and the timeout end with the service.
        if (handler != null)
            handler.removeCallbacks(checkInstallRunnable);
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Marking the flag makes any poll that still runs take the stop branch instead of
                // rescheduling itself.
                installed = true;
                if (handler != null && checkInstallRunnable != null)
                    handler.removeCallbacks(checkInstallRunnable);
                stopSelf();
            } catch (Throwable ignored) { }
        }
    };

    private Runnable checkInstallRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (packageName == null || packageName.isEmpty())
                    packageName = new AdPositionStore(InstallAppService.this).getPackageNameService();

                if (countryCode == null || countryCode.isEmpty())
                    countryCode = new AdPositionStore(InstallAppService.this).getCountryCodeService();

                if (adType == null || adType.isEmpty())
                    adType = new AdPositionStore(InstallAppService.this).getAdTypeService();

                // The install is reported only when the package is found; the flag then ends
                // polling in the branch below.
                if (PackageUtils.appIsInstalled(getApplicationContext(), packageName)) {
                    StatisticsClient client = new StatisticsClient(InstallAppService.this);
                    client.install(packageName, countryCode, adType);
                    installed = true;
                }

                if (!installed) {
                    if (handler != null)
                        handler.postDelayed(checkInstallRunnable, 5000); // 5 segundos
                } else {
                    if (handler != null)
                        handler.removeCallbacks(checkInstallRunnable);
                    stopSelf();
                }
            } catch (Throwable ignored) { }
        }
    };

    private static class SaveSettingsTask extends AsyncTask<Void, Void, Void> {

        @SuppressLint("StaticFieldLeak")
        private Context context;
        private String packageName, countryCode, adType;

        SaveSettingsTask(Context context, String packageName, String countryCode, String adType) {
            this.context = context;
            this.packageName = packageName;
            this.countryCode = countryCode;
            this.adType = adType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The values are written in the background so that a later poll, even in a recreated
            // service, can restore them.
            AdPositionStore store = new AdPositionStore(context);
            store.setPackageNameService(packageName);
            store.setCountryCodeService(countryCode);
            store.setAdTypeService(adType);
            return null;
        }

    }

}
