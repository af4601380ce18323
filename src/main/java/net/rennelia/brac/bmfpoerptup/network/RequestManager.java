package net.rennelia.brac.bmfpoerptup.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one Volley queue of the application.
 */
public class RequestManager {
    private static RequestManager instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        this.context = context;
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new RequestManager(context.getApplicationContext());
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
