/*
 * Volley string request that carries a form map and adds itself to one lazily created queue that
 * BitmapRequest also uses. Volley later calls getParams to build the form body for methods that
 * send one.
 */
package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Posts its params as a form and hands the answer on as text. It queues itself when built.
 */
public class FormRequest extends StringRequest {

    /**
     * Static, so every request shares one queue and its worker threads.
     */
    private static RequestQueue requestQueue;

    private Map<String, String> params;

    public FormRequest(Context context, int method, String url, Map<String, String> params,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        getRequestQueue(context).add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * The app's one request queue, shared with BitmapRequest.
     */
    static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }
}
