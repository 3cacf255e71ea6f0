/*
 * Reads the chosen backup folder and the premium purchase flag from one private preferences file;
 * they default to empty and false when nothing was written.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The backup folder chosen by the user and the stored premium purchase flag.
 */
public class BackupSettings {

    private SharedPreferences preferences;

    public BackupSettings(Context context) {
        preferences = context.getSharedPreferences("backup_settings", Context.MODE_PRIVATE);
    }

    /**
     * @return the custom backup folder, or "" when none is set.
     */
    public String getBackupPathFolder() {
        return preferences.getString("backup_path_folder", "");
    }

    public boolean isProductPurchase() {
        return preferences.getBoolean("product_purchase", false);
    }

    /**
     * Written with apply, so a read that follows in this process already sees the new value.
     */
    public void setPurchase(boolean purchase) {
        preferences.edit().putBoolean("product_purchase", purchase).apply();
    }
}
