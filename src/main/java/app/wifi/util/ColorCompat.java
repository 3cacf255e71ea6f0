/*
 * Resolves a color resource across Android versions, using ContextCompat from Marshmallow on and
 * the older Resources call before it.
 */
package app.wifi.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ColorCompat {
    public static int getColor(Context context, int resId) {
        int retorno = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                retorno = ContextCompat.getColor(context, resId);
            else
                retorno = context.getResources().getColor(resId);
        } catch (Throwable t) {
            // Any failure, such as an unknown id, falls back to the platform black color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                retorno = ContextCompat.getColor(context, android.R.color.black);
            } else {
                retorno = context.getResources().getColor(android.R.color.black);
            }
        }
        return retorno;
    }
}
