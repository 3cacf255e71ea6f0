/*
 * Robolectric tests of the ad pipeline against a local AdServer that serves a settable ad list,
 * counts icon requests per path and records each statistics form. The server starts once per
 * class. setUp empties the static registry and the recorded forms and marks one package installed,
 * so each test starts from a known state. Background work finishes off the test thread, so tests
 * poll with await while idling the main looper.
 */
package ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import app.wifi.util.AdProvider;
import data.AdRegistry;
import events.InstallAppService;
import events.StatisticsClient;
import objects.AdObject;
import preferences.AdPositionStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static AdServer server;
    private Application context;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts with an empty ad list; each test sets its own.
        server = new AdServer("[]");
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // AdRegistry's fields are static and outlive a single test, so they are reset here.
        AdRegistry.ads = new ArrayList<>();
        AdRegistry.getBitmapHashMap().clear();
        // Locked on the list itself, the same lock statistics() takes, because forms arrive on the
        // server's threads.
        synchronized (server.statistics) {
            server.statistics.clear();
        }
        // Every test has com.ads.installed present, so ads for that package are expected to be
        // skipped.
        install("com.ads.installed");
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 s, and runs posted main-thread work each
        // round; the final assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String ad(String packageName, String icon) {
        // Builds one complete ad entry; tests break a list by mixing in entries that lack these
        // fields.
        return "{\"user_hash\":\"h\",\"app_name\":\"App\",\"app_icon\":\"" + icon + "\",\"app_package\":\"" + packageName
                + "\",\"app_description\":\"d\",\"app_platform\":\"android\"}";
    }

    private static List<String> registered() {
        List<String> packages = new ArrayList<>();
        for (AdObject ad : AdRegistry.ads)
            packages.add(ad.getPackageName());
        return packages;
    }

    private static List<Map<String, String>> statistics(String keyCode) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (server.statistics) {
            for (Map<String, String> form : server.statistics)
                if (keyCode.equals(form.get("key_code")))
                    found.add(form);
        }
        return found;
    }

    @Test
    public void loadSkipsInstalledAppsAndFetchesEachIconOnce() throws Exception {
        server.setAds("[" + ad("com.ads.one", "one.png") + "," + ad("com.ads.installed", "x.png") + ","
                + ad("com.ads.two", "two.png") + "]");
        // The quality URL is absolute while the server counts requests by path, so the host prefix
        // is stripped to form the key for one.png.
        String iconPath = AdProvider.getUrlAdQuality(context).replace("https://www.promo-host.example", "") + "one.png";

        AdLoader.get(context, "banner", "dev", "tools", "everyone");
        // Two icons for the two uninstalled ads, together with a saved ad_size of 2, mean loading
        // has finished.
        await(() -> AdRegistry.getBitmapHashMap().size() == 2
                && context.getSharedPreferences("ad_position_store", 0).getInt("ad_size", 0) == 2);

        assertEquals(Arrays.asList("com.ads.one", "com.ads.two"), registered());
        assertNotNull(new AdPositionStore(context).getBitmap("one.png"));
        assertEquals(1, (int) server.iconRequests.get(iconPath));

        // Clearing only the in-memory map makes the second load find its icons in the preferences
        // cache, so the server count stays at 1.
        AdRegistry.getBitmapHashMap().clear();
        AdLoader.get(context, "banner", "dev", "tools", "everyone");
        await(() -> AdRegistry.getBitmapHashMap().size() == 2);
        assertEquals(1, (int) server.iconRequests.get(iconPath));
    }

    @Test
    public void anEntryMissingAFieldEndsTheList() throws Exception {
        server.setAds("[" + ad("com.ads.one", "one.png") + ",{\"app_package\":\"com.ads.broken\"},"
                + ad("com.ads.two", "two.png") + "]");
        AdLoader.get(context, "banner", "dev", "tools", "everyone");
        await(() -> AdRegistry.getBitmapHashMap().size() == 1);
        // Parsing stops at the broken middle entry, so com.ads.two after it is dropped even though
        // it is complete.
        assertEquals(Arrays.asList("com.ads.one"), registered());
    }

    @Test
    public void iconQualityFollowsTheConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi and LTE choose the full-size icon path; EDGE and no active network choose the low
        // one.
        assertTrue(AdProvider.getUrlAdQuality(context).endsWith("/icon/"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(AdProvider.getUrlAdQuality(context).endsWith("/icon/"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertTrue(AdProvider.getUrlAdQuality(context).endsWith("/icon-low/"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(AdProvider.getUrlAdQuality(context).endsWith("/icon-low/"));
    }

    @Test
    public void nextAdRotatesPastInstalledAppsAndWraps() throws Exception {
        // Index 0 is the installed package, so rotation must skip it.
        AdRegistry.ads.addAll(Arrays.asList(new AdObject("h", "android", "banner", "A", "com.ads.installed", "a", "d"),
                new AdObject("h", "android", "banner", "B", "com.ads.b", "b", "d"),
                new AdObject("h", "android", "banner", "C", "com.ads.c", "c", "d")));
        final AdPositionStore store = new AdPositionStore(context);

        // The position starts at 0: index 0 is skipped, index 1 is returned and the next index, 2,
        // is saved. The save is asynchronous, hence await.
        assertEquals("com.ads.b", AdProvider.getAd(context).getPackageName());
        await(() -> store.getLastAdPosition() == 2);
        assertEquals("com.ads.c", AdProvider.getAd(context).getPackageName());
        await(() -> store.getLastAdPosition() == 3);
        // Position 3 is past the end, so the search wraps to 0, skips A again, returns B and saves
        // 2.
        assertEquals("com.ads.b", AdProvider.getAd(context).getPackageName());
        await(() -> store.getLastAdPosition() == 2);

        install("com.ads.b");
        install("com.ads.c");
        // Once every package is installed, no ad qualifies and null is returned.
        assertNull(AdProvider.getAd(context));
    }

    @Test
    public void nextAdWrapsWhenTheSavedPositionIsPastTheLastFreeAd() {
        // The position saves wait, as a busy background thread would keep them.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        AdRegistry.ads.addAll(Arrays.asList(new AdObject("h", "android", "banner", "B", "com.ads.b", "b", "d"),
                new AdObject("h", "android", "banner", "A", "com.ads.installed", "a", "d")));
        // Position 1 is the installed last entry with nothing free after it, so the search wraps
        // and returns B.
        new AdPositionStore(context).saveAdPosition(1);

        assertEquals("com.ads.b", AdProvider.getAd(context).getPackageName());
    }

    @Test
    public void statisticsReachTheServerWithTheirFields() throws Exception {
        StatisticsClient client = new StatisticsClient(context);
        // Impression and click carry the developer id and platform; install omits them, as the
        // last assert checks.
        client.impression("dev", "android", "com.ads.one", "ES", "banner");
        client.click("dev", "android", "com.ads.one", "ES", "banner");
        client.install("com.ads.one", "ES", "banner");
        // One form per call, in any order; statistics() finds them by key_code.
        await(() -> server.statistics.size() == 3);

        Map<String, String> impression = statistics("impression").get(0);
        assertEquals("dev", impression.get("id_developer"));
        assertEquals("android", impression.get("platform"));
        assertEquals("ES", impression.get("country_code"));
        Map<String, String> install = statistics("install").get(0);
        assertEquals("com.ads.one", install.get("package_name"));
        assertEquals("banner", install.get("type"));
        assertFalse(install.containsKey("id_developer"));
    }

    private static InstallAppService watch(String packageName) {
        // The extras name the package to watch, plus the country and ad type to report it with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallAppService.class)
                .putExtra("package_name", packageName).putExtra("country_code", "FR").putExtra("ad_type", "interstitial");
        // Creates the service and delivers one start command with flags 0 and start id 1.
        return Robolectric.buildService(InstallAppService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void installWatchReportsTheInstallOnceAndStops() throws Exception {
        final InstallAppService service = watch("com.ads.watched");
        final AdPositionStore store = new AdPositionStore(context);
        // The extras are copied into AdPositionStore, and that write is asynchronous.
        await(() -> "interstitial".equals(store.getAdTypeService()));
        assertEquals("com.ads.watched", store.getPackageNameService());
        assertEquals("FR", store.getCountryCodeService());

        // Ten simulated seconds with the package absent leave the watch running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(shadowOf(service).isStoppedBySelf());

        install("com.ads.watched");
        // Within five simulated seconds of the install, the service notices it and stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
        await(() -> statistics("install").size() == 1);
        Map<String, String> report = statistics("install").get(0);
        assertEquals("com.ads.watched", report.get("package_name"));
        assertEquals("FR", report.get("country_code"));
        assertEquals("interstitial", report.get("type"));

        // A further minute plus a real pause gives any repeated report time to arrive; exactly one
        // is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(200);
        assertEquals(1, statistics("install").size());
    }

    @Test
    public void installWatchGivesUpAfterFiveMinutes() throws Exception {
        InstallAppService service = watch("com.ads.never");
        // Still running at four minutes, stopped at five, and no install form is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        Thread.sleep(200);
        assertTrue(statistics("install").isEmpty());
    }
}
