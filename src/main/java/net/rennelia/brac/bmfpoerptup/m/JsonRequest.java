package net.rennelia.brac.bmfpoerptup.m;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request whose reply is a JSON object; callers override getHeaders to identify the app.
 */
public class JsonRequest extends JsonObjectRequest {
    public JsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
