/*
 * Robolectric checks of the small app.wifi.util helpers, each driven by setting shadow
 * system-service state: SIM country, granted permissions, running services, resources and
 * installed packages.
 */
package app.wifi.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;

import com.magdalm.wifipasswordmanager.MainActivity;
import com.magdalm.wifipasswordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import events.InstallAppService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Sets the SIM country ISO string the telephony service reports.
     */
    private void sim(String iso) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    @Test
    public void countryCodeComesFromTheSimElseTheLocale() {
        // The default locale is fixed to Germany so the fallback case has a known answer, DE.
        Locale.setDefault(Locale.GERMANY);
        sim("es");
        // A lower-case SIM code comes back upper-cased.
        assertEquals("ES", CountryUtils.getCountryCode(context));
        sim("x,fr,it");
        // From the SIM value x,fr,it the expected result is FR.
        assertEquals("FR", CountryUtils.getCountryCode(context));
        sim("");
        // An empty SIM code falls back to the default locale's country.
        assertEquals("DE", CountryUtils.getCountryCode(context));
    }

    @Test
    public void storagePermissionIsRequestedUntilGranted() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // While denied, the check returns false and issues a request with the caller's code, here
        // 7.
        assertFalse(PermissionUtils.checkWriteExternalStoragePermission(activity, 7));
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(PermissionUtils.isWriteExternalStoragePermissionsEnabled(activity));

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the same call returns true.
        assertTrue(PermissionUtils.checkWriteExternalStoragePermission(activity, 7));
        assertTrue(PermissionUtils.isWriteExternalStoragePermissionsEnabled(activity));
    }

    @Test
    public void serviceRunningCheckFollowsTheService() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, InstallAppService.class);
        // The shadow reports one running service; the lookup matches it by class, so a different
        // class is not found.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        assertTrue(ServiceUtils.isMyServiceRunning(context, InstallAppService.class));
        assertFalse(ServiceUtils.isMyServiceRunning(context, MainActivity.class));
    }

    @Test
    public void lookUpsFallBackToBlackOrNothing() {
        assertEquals(Color.WHITE, ColorCompat.getColor(context, R.color.white));
        // Resource id 0 resolves to nothing, so colour lookups fall back to black and the drawable
        // lookup to null.
        assertEquals(Color.BLACK, ColorCompat.getColor(context, 0));
        assertEquals(Color.WHITE, ResourceCompat.getColor(context, R.color.white));
        assertEquals(Color.BLACK, ResourceCompat.getColor(context, 0));
        assertNotNull(ResourceCompat.getDrawable(context, R.color.steel));
        assertNull(ResourceCompat.getDrawable(context, 0));
    }

    @Test
    public void installedAppCheckLooksAtThePackageManager() {
        assertTrue(PackageUtils.appIsInstalled(context, context.getPackageName()));
        assertFalse(PackageUtils.appIsInstalled(context, "com.example.absent"));
        // A null package name yields false.
        assertFalse(PackageUtils.appIsInstalled(context, null));
    }
}
