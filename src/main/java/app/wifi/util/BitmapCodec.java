/*
 * Converts a Bitmap to and from a Base64 string holding PNG bytes.
 */
package app.wifi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapCodec {

    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String code) {
        Bitmap bitmap = null;
        try {
            if (code == null || !code.isEmpty()) {
                byte[] decode = Base64.decode(code, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            }
        } catch (Throwable t) {
        }
        // Returns null when decoding fails, since any throwable is swallowed and the bytes may not
        // form an image.
        return bitmap;
    }
}
