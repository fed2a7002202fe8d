/*
 * Builds a one-line log text from a Volley error. It starts with a kind word chosen by the error's
 * class, then adds the HTTP status and body when a response came back, then the error's own
 * message when it has one.
 */
package network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.nio.charset.Charset;

/** Tells what went wrong with a request, for the log. */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    public static String getMessage(VolleyError error) {
        if (error == null) {
            return "unknown error";
        }
        String kind;
        // Order matters: NoConnectionError is a subclass of NetworkError, so it must be tested
        // first or it would be logged as "network error". Unknown classes fall back to their
        // simple name.
        if (error instanceof TimeoutError) {
            kind = "timeout";
        } else if (error instanceof NoConnectionError) {
            kind = "no connection";
        } else if (error instanceof AuthFailureError) {
            kind = "auth failure";
        } else if (error instanceof ServerError) {
            kind = "server error";
        } else if (error instanceof NetworkError) {
            kind = "network error";
        } else if (error instanceof ParseError) {
            kind = "parse error";
        } else {
            kind = error.getClass().getSimpleName();
        }
        StringBuilder sb = new StringBuilder(kind);
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            sb.append(" HTTP ").append(response.statusCode);
            if (response.data != null && response.data.length > 0) {
                // The body is decoded as UTF-8 whatever its Content-Type says. Example: a 500
                // reply with body {"code":1} and no message gives "server error HTTP 500:
                // {"code":1}".
                sb.append(": ").append(new String(response.data, Charset.forName("UTF-8")));
            }
        }
        String message = error.getMessage();
        if (message != null) {
            sb.append(" (").append(message).append(')');
        }
        return sb.toString();
    }

}
