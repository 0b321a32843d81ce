/*
 * Volley request that returns the response body as a JSONObject. Callers give the URL, an optional
 * form-parameter map and a success listener, and the method defaults to GET. Volley calls
 * getParams when it builds a body, calls parseNetworkResponse on a worker thread, and passes the
 * parsed object to deliverResponse. Caching is off, and each request gets one attempt with a
 * 60-second timeout.
 */
package com.belrovik.onetouch.common.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {
    public static final int DEFAULT_TIMEOUT = 60 * 1000;
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;

    public CustomRequest(String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        // Same setup as the method-taking constructor, fixed to GET.
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.params = params;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map as the form body only for methods that send one, so on GET these
        // params are not sent by this class.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            // This decode replaces the UTF-8 one; if Content-Type has no charset, HttpHeaderParser
            // falls back to UTF-8.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The body must be a JSON object; an array or plain text throws JSONException, which
            // is returned as a ParseError.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
