package com.android.volley;

import java.util.Map;

/** Listeners of the app's requests: each callback carries the request code the request was made with. */
public class i {

    public interface a_2 {
        void a(VolleyError error, int requestCode);
    }

    public interface b_2<T> {
        void a(T response, int requestCode);

        void a(Map<String, String> response, int requestCode);
    }
}
