/*
 * Keeps one lazily created Volley queue for the whole process: getInstance builds it on the first
 * call, and every request added through addToRequestQueue shares it.
 */
package org.belrenex.learnwise.android.client;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue.
 */
public class RequestManager {

    private static RequestManager instance;

    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        // The queue is built from the application context, so it does not keep the caller's
        // activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used; contexts passed on later calls are ignored.
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
