/*
 * Finds an upper-case country code, preferring the SIM's country and falling back to the default
 * locale's country.
 */
package app.wifi.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryUtils {

    public static String getCountryCode(Context context) {
        String countryCode = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null)
            countryCode = normalizeCountryCode(tm.getSimCountryIso());

        // A missing telephony service or an empty SIM value leads to the locale; for example, a
        // device with no SIM uses the locale's country.
        if (countryCode.isEmpty())
            countryCode = normalizeCountryCode(Locale.getDefault().getCountry().toUpperCase());
        else
            countryCode = countryCode.toUpperCase();

        return countryCode;
    }

    /**
     * Returns "" for null or empty input. For a comma-separated value it keeps the first entry of
     * two or more characters, so "x,us" gives "us"; if no entry qualifies, the whole string is
     * kept.
     */
    private static String normalizeCountryCode(String country) {
        String code = country;

        if (code != null && !code.isEmpty()) {
            if (code.contains(",")) {
                String[] countries = code.split(",");

                boolean hasCountry = false;

                int i = 0;
                while (i < countries.length && !hasCountry) {
                    if (countries[i].length() >= 2)
                        hasCountry = true;
                    else
                        i++;
                }

                if (hasCountry)
                    code = countries[i];
            }
        } else {
            code = "";
        }

        return code;
    }
}
