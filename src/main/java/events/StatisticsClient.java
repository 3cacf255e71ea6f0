package events;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.FormRequest;
import network.SslHelper;

import java.util.HashMap;
import java.util.Map;

public class StatisticsClient {

    /**
     * Held for the requests sent by sendStatistics.
     */
    private Context context;

    public StatisticsClient(Context context) {
        this.context = context;
    }

    /**
     * Registra una impresión en el servidor.
     *
     * @param idDeveloper    Id de desarrollador
     * @param appPlatform    Plataforma de la app.
     * @param packageName    Nombre del paquete.
     * @param countryCode    Código de país.
     * @param type           Tipo de anuncio.
     */
    public void impression(final String idDeveloper, final String appPlatform, final String packageName, final String countryCode, final String type) {
        // Impression and click send the same fields and differ only in key_code.
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "impression");
        params.put("id_developer", idDeveloper);
        params.put("platform", appPlatform);
        params.put("package_name", packageName);
        params.put("country_code", countryCode);
        params.put("type", type);

        sendStatistics(params);
    }

    /**
     * Registra un click en el servidor.
     *
     * @param idDeveloper Id de desarrollador
     * @param appPlatform Plataforma de la app.
     * @param packageName Nombre del paquete.
     * @param countryCode Código de país.
     * @param type        Tipo de anuncio.
     */
    public void click(final String idDeveloper, final String appPlatform, final String packageName, final String countryCode, final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "click");
        params.put("id_developer", idDeveloper);
        params.put("platform", appPlatform);
        params.put("package_name", packageName);
        params.put("country_code", countryCode);
        params.put("type", type);

        sendStatistics(params);
    }

    /**
     * Registra una instalación en el servidor.
     *
     * @param packageName Nombre del paquete.
     * @param countryCode Código de país.
     * @param type        Tipo de anuncio.
     */
    public void install(final String packageName, final String countryCode, final String type) {
        // Install sends no developer id or platform, only package, country and ad type.
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "install");
        params.put("package_name", packageName);
        params.put("country_code", countryCode);
        params.put("type", type);

        sendStatistics(params);
    }

    /**
     * Fire and forget: the response body and errors are both ignored, and nothing here retries a
     * failed request.
     */
    private void sendStatistics(Map<String, String> params) {
        // Called before every request, as AdLoader also does.
        SslHelper.sslConnection();
        new FormRequest(context, Request.Method.POST,
                "https://www.adserver.example/RegisterStatistics", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        });
    }

}
