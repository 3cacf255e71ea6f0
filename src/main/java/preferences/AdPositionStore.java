/*
 * Wraps one private SharedPreferences file; every setter writes with apply, so the value is
 * visible in memory at once and reaches disk later. Icons are stored as Base64 text through
 * BitmapCodec under a key prefixed with bitmap_. The three service values are strings that read
 * back as empty when unset.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.wifi.util.BitmapCodec;

/**
 * Ad rotation state, the cached ad icons, and the values the install watch needs after a restart.
 */
public class AdPositionStore {

    private SharedPreferences preferences;

    public AdPositionStore(Context context) {
        preferences = context.getSharedPreferences("ad_position_store", Context.MODE_PRIVATE);
    }

    public void saveAdSize(int size) {
        preferences.edit().putInt("ad_size", size).apply();
    }

    public int getLastAdPosition() {
        // Defaults to 0, so rotation starts at the first entry of the list.
        return preferences.getInt("ad_position", 0);
    }

    public void saveAdPosition(int position) {
        preferences.edit().putInt("ad_position", position).apply();
    }

    /**
     * @return the cached icon, or null when it was never stored.
     */
    public Bitmap getBitmap(String name) {
        // An empty string marks an icon that was never stored, so no decoding is attempted.
        String code = preferences.getString("bitmap_" + name, "");
        return code.isEmpty() ? null : BitmapCodec.decodeBase64(code);
    }

    public void putBitmap(String name, Bitmap bitmap) {
        // Storing the same name again overwrites the icon saved before.
        preferences.edit().putString("bitmap_" + name, BitmapCodec.encodeToBase64(bitmap)).apply();
    }

    public String getPackageNameService() {
        return preferences.getString("package_name_service", "");
    }

    public void setPackageNameService(String packageName) {
        preferences.edit().putString("package_name_service", packageName).apply();
    }

    public String getCountryCodeService() {
        return preferences.getString("country_code_service", "");
    }

    public void setCountryCodeService(String countryCode) {
        preferences.edit().putString("country_code_service", countryCode).apply();
    }

    public String getAdTypeService() {
        return preferences.getString("ad_type_service", "");
    }

    public void setAdTypeService(String adType) {
        preferences.edit().putString("ad_type_service", adType).apply();
    }
}
