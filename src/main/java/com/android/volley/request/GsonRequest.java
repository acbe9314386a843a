package com.android.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/** A request whose JSON answer is parsed with Gson into the given class and handed on with its request code. */
public class GsonRequest<T> extends Request<T> {

    private final RequestCodeListeners.Listener<T> listener;
    private final RequestCodeListeners.ErrorListener errorListener;
    private final int requestCode;
    private final Class<T> clazz;
    private Map<String, String> params;

    public GsonRequest(int method, String url, RequestCodeListeners.Listener<T> listener, RequestCodeListeners.ErrorListener errorListener, int requestCode, Class<T> clazz) {
        super(method, url, null);
        this.listener = listener;
        this.errorListener = errorListener;
        this.requestCode = requestCode;
        this.clazz = clazz;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) listener.onResponse(response, requestCode);
    }

    @Override
    public void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error, requestCode);
    }
}
