/*
 * Loads images through Volley, decoding them as RGB_565 and caching the raw responses with fixed
 * lifetimes. Success and failure are routed back through onGetImageSuccess and onGetImageError
 * using the cacheKey, which ImageLoader uses to fill its image cache and deliver results to
 * waiting requests.
 */
package com.telsanex.android.datas.volley;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

public class CustomImageLoader extends ImageLoader {

    public CustomImageLoader( final RequestQueue queue, final ImageCache imageCache ) {
        super(queue, imageCache);
    }

    @Override
    protected Request<Bitmap> makeImageRequest( final String requestUrl, final int maxWidth, final int maxHeight, final ImageView.ScaleType scaleType, final String cacheKey ) {
        // RGB_565 uses two bytes per pixel and drops alpha; maxWidth and maxHeight bound the
        // decoded size.
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse( final Bitmap bitmap ) {
                onGetImageSuccess(cacheKey, bitmap);
            }
        }, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( final VolleyError error ) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            protected Response<Bitmap> parseNetworkResponse( final NetworkResponse response ) {
                Response<Bitmap> decoded = super.parseNetworkResponse(response);

                Response<Bitmap> result;

                // A null decode result, which includes an error response from super, is replaced
                // by a plain ParseError.
                if (decoded.result == null) {
                    result = Response.error(new ParseError());
                }
                else {
                    // Hard expiry of 6 hours and soft expiry of 5 minutes, ignoring the server's
                    // cache headers.
                    Cache.Entry cache = CustomHttpHeaderParser.createCacheEntry(response);
                    result = Response.success(decoded.result, cache);
                }

                return result;
            }
        };
    }

}
