/*
 * Builds one send intent that carries several backup URIs and opens the system chooser, so the
 * user picks the app that receives them.
 */
package app.wifi.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.magdalm.wifipasswordmanager.R;

import java.util.ArrayList;

public class BackupSharer {

    /**
     * Offers all the backups at once to the app the user picks, which may read them.
     */
    public static void shareBackupVia(Activity activity, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The generic binary type lets any app that accepts arbitrary files appear in the chooser.
        intent.setType("application/octet-stream");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this read grant the chosen app could not open the content URIs it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
