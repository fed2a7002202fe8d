/*
 * Pretty-prints server replies for logging: text that begins with a brace or bracket is parsed as
 * JSON and written back out with two-space indents.
 */
package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Formats a server reply for the log: JSON is indented, anything else is returned as it came. */
public final class ResponseFormatter {

    private ResponseFormatter() {
    }

    public static String format(String response) {
        if (response == null) {
            return "null";
        }
        String text = response.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(2);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            // not JSON: logged as received
        }
        // Non-JSON text, including text starting with "{" that fails to parse, comes back
        // untrimmed, as given.
        return response;
    }
}
