/*
 * Builds a Volley POST request whose body is a multipart form, using the Apache MultipartEntity.
 * The constructor writes all the file parts, then all the string parts, into the entity. Volley
 * then reads the body through getBody and the header through getBodyContentType, both taken from
 * that same entity. The response body is returned as a String decoded by the response charset.
 * Caching is off, and a single attempt is made with a 60-second timeout.
 */
package com.belrovik.onetouch.common.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class CustomMultipartRequest extends StringRequest {

    /**
     * 60 * 1000 ms = 60 seconds; it is used as the initial timeout with zero retries.
     */
    public static final int DEFAULT_TIMEOUT = 60 * 1000;
    private final Map<String, File> mFilePart;
    private final Map<String, String> mStringPart;
    /**
     * The constructor replaces this instance with a BROWSER_COMPATIBLE one before any part is
     * added.
     */
    private MultipartEntity entity = new MultipartEntity();

    /**
     * fileParts and stringParts must be non-null, or buildMultipartEntity throws
     * NullPointerException on entrySet(). stringParts must also be mutable if addStringBody will
     * be used.
     */
    public CustomMultipartRequest(String url, Map<String, File> fileParts, Map<String, String> stringParts, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mFilePart = fileParts;
        mStringPart = stringParts;
        entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        buildMultipartEntity();
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Appends a text part after the parts added at construction; call it before the request is
     * queued, because getBody serializes the entity as it is at that moment. The map is updated
     * too, but the body comes only from entity.
     */
    public void addStringBody(String param, String value) {
        mStringPart.put(param, value);
        try {
            entity.addPart(param, new StringBody(value, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parts are added in map iteration order, files first. A string part whose encoding fails is
     * skipped after its stack trace is printed, so the request still goes out without it.
     */
    private void buildMultipartEntity() {
        Charset charset = Charset.forName("UTF-8");

        for (Map.Entry<String, File> entry : mFilePart.entrySet()) {
            entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
        }
        for (Map.Entry<String, String> entry : mStringPart.entrySet()) {
            try {
                entity.addPart(entry.getKey(), new StringBody(entry.getValue(), charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getBodyContentType() {
        // The entity's content type carries the multipart boundary, so the header always matches
        // the separators written by getBody.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            // Volley's getBody may only throw AuthFailureError, so the IOException is wrapped in
            // one.
            throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset named in the headers falls back to the platform default
            // charset rather than failing the request.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
