/*
 * Replaces the process-wide default socket factory that HttpsURLConnection uses for new
 * connections.
 */
package network;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SslHelper {

    /**
     * HTTPS connections use a TLS context with the platform's default key and trust managers.
     */
    public static void sslConnection() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
