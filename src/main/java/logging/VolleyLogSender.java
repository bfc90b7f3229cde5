/*
 * Wraps a Volley request queue, used as a process-wide singleton, that delivers log requests built
 * as plain GETs. Caching is disabled per request and the queue cache is cleared after each
 * finished request.
 */
package logging;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class VolleyLogSender {

    private static final String TAG = "SysLogger";

    private static VolleyLogSender instance;
    /**
     * Static, and set by whichever context first builds the instance.
     */
    private static Context appContext;

    private RequestQueue requestQueue;

    private VolleyLogSender(Context context) {
        appContext = context;
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Clears the queue cache whenever any request finishes, successfully or not.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
            @Override
            public void onRequestFinished(Request request) {
                requestQueue.getCache().clear();
            }
        });
    }

    /**
     * Builds a GET StringRequest; both listeners only turn their input into a local string and
     * report nothing back, so the caller gets no delivery result.
     */
    public static StringRequest createRequest(String url) {

        return new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String result = response;

                        if (result == null) {
                            result = "null";
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        String result = "Error: ";
                        if (error == null) {
                            result += "null";
                        } else {
                            result += error.getLocalizedMessage();
                        }

                    }
                }
        );
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass. The application context is stored, not the caller's own.
     */
    public static synchronized VolleyLogSender getInstance(Context context) {

        if (instance == null) {
            instance = new VolleyLogSender(context.getApplicationContext());
        }

        return instance;
    }


    @SuppressWarnings("unchecked")
    public void addRequest(Request r) {
        // Each queued request is marked non-cacheable before it is added.
        r.setShouldCache(false);
        requestQueue.add(r);
    }
}
