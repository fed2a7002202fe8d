/*
 * Wraps a Volley request that sends a form of string fields and delivers the reply body as a
 * String to one listener. Volley calls getParams when it builds the body, then
 * parseNetworkResponse on a worker thread to decode the bytes, then deliverResponse with the text.
 * Caching is switched off in the constructor.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/** A form request (most often POST) whose reply is handed on as text. */
public class PostRequest extends Request<String> {

    private final Map<String, String> params;
    private final Response.Listener<String> listener;

    public PostRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // The map is held as given, not copied, so later changes by the caller show in what
        // getParams sends.
        this.params = params;
        this.listener = listener;
        // Every request carries a fresh nonce, so a stored reply is never the answer to it.
        setShouldCache(false);
    }

    /** The form fields; a null name or value is left out (Volley refuses them). */
    @Override
    protected Map<String, String> getParams() {
        // LinkedHashMap keeps the iteration order of the given map, so fields go out in the order
        // the caller's map yields them.
        Map<String, String> sent = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    sent.put(e.getKey(), e.getValue());
                }
            }
        }
        return sent;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // The charset comes from the Content-Type header, or UTF-8 when it names none.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Reached when the header names a charset the platform lacks; the bytes are then read
            // with the platform's default charset.
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread. With a null listener the reply is dropped without
        // error.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
