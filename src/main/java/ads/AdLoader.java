/*
 * Fetches ads for this device from an ad server and caches their icons. get posts the developer
 * id, app category and maturity as form fields, and the response body goes to FetchAdsTask. That
 * task parses the body as a JSON array off the main thread, keeps only ads whose app_package is
 * not installed, rebuilds the shared AdRegistry.ads list and saves its size through
 * AdPositionStore. For each kept ad, loadAdImage puts the icon into AdRegistry's bitmap map, taken
 * from the AdPositionStore cache when it is there and downloaded when it is not.
 */
package ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import app.wifi.util.AdProvider;
import app.wifi.util.PackageUtils;

import data.AdRegistry;

import preferences.AdPositionStore;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.BitmapRequest;
import network.FormRequest;
import network.SslHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import objects.AdObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

    /**
     * adType is not sent to the server; it is only stamped onto each AdObject built from the
     * response. A failed request runs the empty error listener, so AdRegistry keeps whatever it
     * held before.
     */
    public static void get(@NonNull final Context context, @NonNull final String adType,
                                          final String idDeveloper, final String appCategory, final String appMaturity) {
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "get_advertising_ads");
        params.put("id_developer", idDeveloper);
        params.put("app_category", appCategory);
        params.put("app_maturity", appMaturity);

        SslHelper.sslConnection();
        new FormRequest(context, Request.Method.POST,
                "https://www.adserver.example/GetAds/android", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new FetchAdsTask(context, adType, response).execute();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        });
    }

    private static class FetchAdsTask extends AsyncTask<Void, Void, Void> {

        @SuppressLint("StaticFieldLeak")
        private Context context;
        private String adType, response;

        FetchAdsTask(Context context, String adType, String response) {
            this.context = context;
            this.adType = adType;
            this.response = response;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The list is replaced before parsing starts, so ads from an earlier load are dropped
            // even when this response fails to parse. A bad element at index 2 leaves the ads from
            // indexes 0 and 1 in the list and skips saveAdSize.
            AdRegistry.ads = new ArrayList<>();
            AdPositionStore adPositionStore = new AdPositionStore(context);
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Ads for apps already on the device are skipped. With three entries of which
                    // one is installed, two AdObjects are added and 2 is saved as the ad size.
                    if (!PackageUtils.appIsInstalled(context, jsonObject.getString("app_package"))) {
                        String userHash = jsonObject.getString("user_hash");
                        String appName = jsonObject.getString("app_name");
                        String appIcon = jsonObject.getString("app_icon");
                        String appPackage = jsonObject.getString("app_package");
                        String appDescription = jsonObject.getString("app_description");
                        String appPlatform = jsonObject.getString("app_platform");
                        AdRegistry.ads.add(new AdObject(userHash, appPlatform, adType, appName, appPackage, appIcon, appDescription));
                        loadAdImage(context, appIcon);
                    }
                }
                adPositionStore.saveAdSize(AdRegistry.ads.size());
            } catch (JSONException e) {
                return null;
            }
            return null;
        }

    }

    /**
     * Cache first: a bitmap stored under image_name is used at once. Otherwise it is downloaded
     * and then written both to the store and to the registry map.
     */
    private static void loadAdImage(final Context context, final String image_name) {
        final AdPositionStore store = new AdPositionStore(context);
        Bitmap bitmap = store.getBitmap(image_name);
        if (bitmap == null) {
            // The icon name is appended to the base from AdProvider.getUrlAdQuality, so app_icon
            // must be a path relative to that base.
            String url = AdProvider.getUrlAdQuality(context) + image_name;
            new BitmapRequest(context, url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    store.putBitmap(image_name, response);
                    AdRegistry.getBitmapHashMap().put(image_name, response);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) { }
                    });
        } else {
            AdRegistry.getBitmapHashMap().put(image_name, bitmap);
        }
    }

}
