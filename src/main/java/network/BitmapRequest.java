/*
 * Volley image request that decodes into a Bitmap within the given maximum size and sends itself
 * on the queue FormRequest shares.
 */
package network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Fetches an image and hands it on as a Bitmap. It queues itself when built.
 */
public class BitmapRequest extends ImageRequest {

    public BitmapRequest(Context context, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                         ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        // Because queuing happens in the constructor, every instance built is sent; building one
        // twice fetches twice.
        FormRequest.getRequestQueue(context).add(this);
    }
}
