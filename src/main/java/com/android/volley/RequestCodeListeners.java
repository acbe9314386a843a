package com.android.volley;

import java.util.Map;

/** Listeners of the app's requests: each callback carries the request code the request was made with. */
public class RequestCodeListeners {

    public interface ErrorListener {
        void onErrorResponse(VolleyError error, int requestCode);
    }

    public interface Listener<T> {
        void onResponse(T response, int requestCode);

        void onResponse(Map<String, String> response, int requestCode);
    }
}
