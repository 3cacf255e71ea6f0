/*
 * Classifies the active connection as fast or slow from its transport type and, for mobile, from
 * its radio subtype.
 */
package app.wifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * Wi-Fi, or a mobile connection at 3G or better, is fast; no connection is not.
     */
    public static boolean isConnectionFast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no connection rather than failing.
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;

        if (info == null || !info.isConnected())
            return false;

        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return true;

        // Any other transport, such as Ethernet or Bluetooth, counts as slow.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
            return false;

        // Only an unknown subtype and the listed 2G subtypes count as slow; any other subtype, for
        // example NETWORK_TYPE_LTE, falls to default and returns true.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return false;
            default:
                return true;
        }
    }
}
