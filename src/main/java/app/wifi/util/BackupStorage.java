/*
 * Locates, lists and deletes backup files ending in wpm. Every method uses the folder set in
 * BackupSettings when it is non-empty, and otherwise the default folder on external storage, which
 * getBackupPath creates on demand. Listings come back as SelectableItem names sorted in reverse
 * order, which puts the timestamp-named backups written by BackupUtils first, newest at the top.
 */
package app.wifi.util;

import android.content.Context;
import android.os.Environment;

import preferences.BackupSettings;
import objects.SelectableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BackupStorage {

    public static String getBackupPath() {
        File file = new File(Environment.getExternalStorageDirectory(), "Wifi Password Manager Backups");

        if (!file.exists()) {
            file.setWritable(true);
            file.mkdirs();
        }

        // The returned path always ends with a separator, so callers can append a file name
        // directly.
        return file.getAbsolutePath() + File.separator;
    }

    public static String getDatabasePath(Context context) {
        return context.getApplicationInfo().dataDir + "/databases/";
    }

    public static ArrayList<SelectableItem> getBackupFiles(Context context) {
        ArrayList<SelectableItem> backups = new ArrayList<>();

        BackupSettings backupSettings = new BackupSettings(context);
        String backupPath = backupSettings.getBackupPathFolder().isEmpty() ? getBackupPath() : backupSettings.getBackupPathFolder();
        File file = new File(backupPath);
        if (!file.exists())
            file.mkdirs();

        // listFiles yields null when the path is not a readable directory, which leaves the list
        // empty.
        File[] files = file.listFiles();

        if (files != null && files.length > 0) {
            for (File f : files) {
                if (isBackupFile(f.getName()))
                    backups.add(new SelectableItem(f.getName()));
            }

            Collections.sort(backups, new Comparator<SelectableItem>() {
                @Override
                public int compare(SelectableItem lhs, SelectableItem rhs) {
                    // Putting rhs before lhs gives descending order, so a name starting with a
                    // later yyyy-MM-dd_HH-mm-ss stamp sorts first.
                    return rhs.getName().compareTo(lhs.getName());
                }
            });
        }

        return backups;
    }

    private static boolean isBackupFile(String file_name) {

        // get the .extension of file
        String ext = file_name.substring(file_name.lastIndexOf(".") + 1, file_name.length());

        // check if is .wpm
        return ext.equals("wpm");
    }

    public static ArrayList<SelectableItem> getBackupFilesByName(Context context, String filter) {
        ArrayList<SelectableItem> backups = new ArrayList<>();

        BackupSettings backupSettings = new BackupSettings(context);
        File file = new File(backupSettings.getBackupPathFolder().isEmpty() ? getBackupPath() : backupSettings.getBackupPathFolder());

        // The folder is not created here, so a missing folder yields an empty list.
        if (file.exists()) {
            File[] files = file.listFiles();

            for (File f : files != null ? files : new File[0]) {
                String s = f.getName().toLowerCase();
                // The filter matches anywhere in the name, ignoring case; an empty filter keeps
                // every backup.
                if (isBackupFile(f.getName()) && s.contains(filter.toLowerCase())) {
                    backups.add(new SelectableItem(f.getName()));
                }
            }

            Collections.sort(backups, new Comparator<SelectableItem>() {
                @Override
                public int compare(SelectableItem lhs, SelectableItem rhs) {
                    return rhs.getName().compareTo(lhs.getName());
                }
            });
        }

        return backups;
    }

    public static void deleteBackupFile(Context context, String name) {
        BackupSettings backupSettings = new BackupSettings(context);
        String backupPath = backupSettings.getBackupPathFolder().isEmpty() ? getBackupPath() : backupSettings.getBackupPathFolder();
        File file = new File(backupPath);
        if (file.exists()) {
            File[] files = file.listFiles();

            for (File f : files != null ? files : new File[0]) {
                // Names are compared ignoring case, so every file that matches that way is
                // deleted; the result of delete is not checked.
                if (f.getName().toLowerCase().equals(name.toLowerCase())) {
                    f.delete();
                }
            }
        }
    }
}
