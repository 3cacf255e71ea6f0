/*
 * Robolectric tests of the backup screen. Files are written into the default backup folder or a
 * custom folder set in preferences, MainActivity is started, and the RecyclerView rows, options
 * menu, action mode and toasts are checked. Rows exist only after layout, so shown() idles and
 * lays out the list before each read, and action-mode actions go through act(), which idles
 * afterwards.
 */
package com.magdalm.wifipasswordmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.BackupAdapter;
import app.wifi.util.BackupStorage;
import objects.LoginRecord;
import storage.NetworkDao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

    private File folder;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The default backup folder, which backups() writes into.
        folder = new File(BackupStorage.getBackupPath());
    }

    private void backups(String... names) throws IOException {
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // Each file holds its own name, so files are non-empty and differ by content.
                out.write(name.getBytes());
            }
        }
    }

    private RecyclerView start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.findViewById(R.id.rvBackups);
    }

    private Menu optionsMenu() {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static List<String> shown(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView creates child rows only during layout, so the list is measured and laid
        // out at 1080 by 1920 before its children are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString());
        return names;
    }

    private static void tap(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
    }

    private static ActionMode actionMode(RecyclerView list) throws Exception {
        // The adapter keeps its action mode in a private field, read here by reflection; it is
        // null while no action mode is open.
        Field field = BackupAdapter.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(list.getAdapter());
    }

    private static void act(RecyclerView list, int itemId) throws Exception {
        // Triggers the action-mode menu item as a tap would, then idles so posted work and the
        // list refresh finish.
        actionMode(list).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startListsOnlyBackupFilesNewestFirstAndOffersTheMenu() throws Exception {
        // notes.txt is not a backup file and must not appear; the two .wpm files are expected with
        // the 2025 name first.
        backups("2024-01-01_WPM_Backup.wpm", "notes.txt", "2025-01-01_WPM_Backup.wpm");
        RecyclerView list = start();

        assertEquals(Arrays.asList("2025-01-01_WPM_Backup.wpm", "2024-01-01_WPM_Backup.wpm"), shown(list));
        assertEquals(3, optionsMenu().size());
    }

    @Test
    public void startWithNoBackupsListsNothing() {
        assertTrue(shown(start()).isEmpty());
    }

    private static void customFolder(File custom) {
        org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("backup_settings", 0).edit().putString("backup_path_folder", custom.getPath()).commit();
    }

    @Test
    public void customFolderIsListedWhenSet() throws Exception {
        File custom = Files.createTempDirectory("custom").toFile();
        new File(custom, "custom.wpm").createNewFile();
        backups("default.wpm");
        customFolder(custom);

        // Once a custom folder is set, only it is listed; default.wpm in the default folder is not
        // shown.
        assertEquals(Arrays.asList("custom.wpm"), shown(start()));
    }

    @Test
    public void createBackupFromMenuCopiesTheDatabase() throws Exception {
        RecyclerView list = start();
        // Adding a network creates the database file that the backup copies.
        new NetworkDao(activity).add("home", "me", "secret");

        shadowOf(activity).clickMenuItem(R.id.action_create_backup);

        List<String> names = shown(list);
        assertEquals(1, names.size());
        // The new name is a four-digit year, month and day, then hours, minutes and seconds, each
        // joined by hyphens and followed by _WPM_Backup.wpm.
        assertTrue(names.get(0), names.get(0).matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_WPM_Backup\\.wpm"));
        File database = new File(BackupStorage.getDatabasePath(activity), "WifiPasswordManager.db");
        // The backup is a byte-for-byte copy of the database.
        assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(new File(folder, names.get(0)).toPath()));
    }

    @Test
    public void createBackupWithoutADatabaseSaysSo() {
        RecyclerView list = start();

        shadowOf(activity).clickMenuItem(R.id.action_create_backup);

        // With no database yet there is nothing to copy, so creation fails, the toast shows and
        // the list stays empty.
        assertEquals("Backup not created", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(list).isEmpty());
    }

    @Test
    public void searchNarrowsTheBackupsOfTheSetFolder() throws Exception {
        File custom = Files.createTempDirectory("custom").toFile();
        // home.txt is not a backup and default_home.wpm sits in the default folder, which is not
        // listed, so only 2024_home.wpm can match.
        for (String name : new String[]{"2024_home.wpm", "2025_work.wpm", "home.txt"})
            new File(custom, name).createNewFile();
        backups("default_home.wpm");
        customFolder(custom);
        RecyclerView list = start();
        MenuItem search = optionsMenu().findItem(R.id.action_search);
        search.expandActionView();

        ((SearchView) search.getActionView()).setQuery("HOME", false);
        // Filtering completes later, so the visible rows are polled for up to about 5 s.
        for (int i = 0; i < 500 && shown(list).size() != 1; i++)
            Thread.sleep(10);

        assertEquals(Arrays.asList("2024_home.wpm"), shown(list));
    }

    @Test
    public void searchOfAFolderThatCannotBeListedFindsNothing() throws Exception {
        // A temp file set as the folder cannot be listed, and the search returns an empty list
        // instead of failing.
        customFolder(File.createTempFile("not", "folder"));

        assertTrue(BackupStorage.getBackupFilesByName(org.robolectric.RuntimeEnvironment.getApplication(), "a").isEmpty());
    }

    @Test
    public void tapsSelectRowsAndSelectAllToggles() throws Exception {
        backups("a.wpm", "b.wpm", "c.wpm");
        RecyclerView list = start();
        shown(list);

        tap(list, 0);
        // The title reads selected count over total count.
        assertEquals("1/3", actionMode(list).getTitle().toString());
        tap(list, 1);
        assertEquals("2/3", actionMode(list).getTitle().toString());
        // The first action item is hidden with two rows selected and shown again with one.
        assertFalse(actionMode(list).getMenu().getItem(0).isVisible());
        tap(list, 1);
        assertEquals("1/3", actionMode(list).getTitle().toString());
        assertTrue(actionMode(list).getMenu().getItem(0).isVisible());

        // Select all selects every row when not all are selected, and clears every row when all
        // are.
        act(list, R.id.action_select_all);
        assertEquals("3/3", actionMode(list).getTitle().toString());
        act(list, R.id.action_select_all);
        assertEquals("0/3", actionMode(list).getTitle().toString());
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndClosesWhenNoneRemain() throws Exception {
        backups("a.wpm", "b.wpm", "c.wpm");
        RecyclerView list = start();
        shown(list);

        tap(list, 0);
        tap(list, 2);
        // Rows 0 and 2 hold a.wpm and c.wpm; both are deleted from disk and the list shows b.wpm
        // alone.
        act(list, R.id.action_delete);
        assertEquals(Arrays.asList("b.wpm"), shown(list));
        assertFalse(new File(folder, "a.wpm").exists());

        tap(list, 0);
        act(list, R.id.action_delete);
        assertTrue(shown(list).isEmpty());
        // Deleting when no files remain closes the action mode, leaving the field null.
        assertNull(actionMode(list));
    }

    @Test
    public void installRestoresTheSelectedBackup() throws Exception {
        RecyclerView list = start();
        NetworkDao dao = new NetworkDao(activity);
        dao.add("home", "me", "secret");
        // The backup holds only home; office is added afterwards, so it is in the live database
        // but not in the backup.
        shadowOf(activity).clickMenuItem(R.id.action_create_backup);
        dao.add("office", "boss", "hidden");
        shown(list);

        // The single backup is row 0.
        tap(list, 0);
        act(list, R.id.action_install);

        assertEquals("Backup installed", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.backupInstalled);
        ArrayList<LoginRecord> restored = new NetworkDao(activity).getAll();
        assertEquals(1, restored.size());
        // Restoring replaces the database, so office is gone and home is the only record.
        assertEquals("home", restored.get(0).getName());
    }

    @Test
    public void installOfAVanishedBackupClaimsNothing() throws Exception {
        // The flag is static and may carry a value from another test, so it is cleared first.
        MainActivity.backupInstalled = false;
        backups("gone.wpm");
        RecyclerView list = start();
        shown(list);

        tap(list, 0);
        // The file is removed after selection but before install.
        new File(folder, "gone.wpm").delete();
        act(list, R.id.action_install);

        // No toast and no flag: a missing file is not reported as installed.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.backupInstalled);
    }

    @Test
    public void shareOffersContentUrisOfAllSelected() throws Exception {
        backups("a.wpm", "b.wpm");
        RecyclerView list = start();
        shown(list);

        tap(list, 0);
        tap(list, 1);
        act(list, R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing opens a chooser that wraps one send-multiple intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            // Each file goes out as a content URI under the app's provider authority, not as a
            // file path.
            assertEquals("content", uri.getScheme());
            assertEquals("com.magdalm.wifipasswordmanager.provider", uri.getAuthority());
        }
        // The first URI is expected to point at b.wpm.
        assertTrue(uris.get(0).getPath().endsWith("/b.wpm"));
    }
}
