/*
 * Formats the current time with the given pattern in the default locale, as used for backup file
 * names.
 */
package app.wifi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date now = new Date();
        return sdf.format(now);
    }
}
