/*
 * Copies the WifiPasswordManager.db file in the app's databases directory out to a backup file and
 * back again. Both methods resolve the folder from BackupSettings the same way BackupStorage does
 * and copy in 1 KB chunks. createBackup names each copy from the current time through DateUtils,
 * and loadBackup takes a file name as listed by BackupStorage.
 */
package app.wifi.util;

import android.content.Context;

import preferences.BackupSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackupUtils {

    /**
     * @return false when no backup was written.
     */
    public static boolean createBackup(Context context) {
        BackupSettings backupSettings = new BackupSettings(context);
        // The default path already ends with a separator while a custom folder does not, so only
        // the custom one gets one appended here.
        String backupFolder = backupSettings.getBackupPathFolder().isEmpty() ? BackupStorage.getBackupPath() : backupSettings.getBackupPathFolder() + File.separator;

        try {
            String dbPath = BackupStorage.getDatabasePath(context) + "WifiPasswordManager.db";
            File file = new File(dbPath);
            InputStream inputstream = new FileInputStream(file);
            // Produces a name of the form <stamp>_WPM_Backup.wpm; two backups in the same second
            // share a name, and the later copy overwrites the earlier one.
            String backupFilePath = backupFolder + DateUtils.getDate("yyyy-MM-dd_HH-mm-ss") + "_WPM_Backup.wpm";
            OutputStream outputstream = new FileOutputStream(backupFilePath);
            byte buffer[] = new byte[1024];
            do {
                // read returns -1 at end of file; any count above zero is written, and anything
                // else ends the copy and reports success.
                int i = inputstream.read(buffer);
                if (i > 0) {
                    outputstream.write(buffer, 0, i);
                } else {
                    inputstream.close();
                    outputstream.flush();
                    outputstream.close();
                    return true;
                }
            } while (true);
        } catch (IOException e) {
            // Any failure to open or copy, including a missing database file, ends here and
            // returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return false when the database was not replaced.
     */
    public static boolean loadBackup(Context context, String backupFile) {
        BackupSettings backupSettings = new BackupSettings(context);
        String backupFolder = backupSettings.getBackupPathFolder().isEmpty() ? BackupStorage.getBackupPath() : backupSettings.getBackupPathFolder() + File.separator;

        try {
            String backupFilePath = backupFolder + backupFile;
            InputStream inputstream = new FileInputStream(backupFilePath);
            String dbPath = BackupStorage.getDatabasePath(context) + "WifiPasswordManager.db";
            // Copied beside the database and renamed over it only once whole, so a failed copy
            // leaves the database as it was.
            OutputStream outputstream = new FileOutputStream(dbPath + ".tmp");
            byte buffer[] = new byte[1024];
            do {
                int i = inputstream.read(buffer);
                if (i > 0) {
                    outputstream.write(buffer, 0, i);
                } else {
                    inputstream.close();
                    outputstream.flush();
                    outputstream.close();
                    // The result is whatever renameTo reports, so a refused rename returns false
                    // even though the copy finished.
                    return new File(dbPath + ".tmp").renameTo(new File(dbPath));
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
