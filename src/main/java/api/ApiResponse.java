/*
 * Parses the reply string once, in the constructor, and keeps code, message and data; later calls
 * only read these fields. Data keeps whatever JSON type the server sent. The typed getters fall
 * back to fresh empty containers instead of null, so callers can iterate without checks.
 */
package api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reply envelope: {"code": 1000, "message": "...", "data": ...}. The request
 * succeeded when code is 1000. Other codes the app tests: 1005, 1006 (login needed or token no
 * longer valid), 9999 (no records). A reply that is not JSON reads as code -1.
 */
public class ApiResponse {

    public static final int SUCCESS = 1000;
    public static final int NO_DATA = 9999;

    private final String raw;
    /**
     * The value -1 remains when parsing fails or the reply carries no code, so isSuccess and
     * isEmpty are both false then.
     */
    private int code = -1;
    private String message = "";
    private Object data;

    public ApiResponse(String response) {
        raw = response;
        try {
            JSONObject json = new JSONObject(response);
            code = json.optInt("code", -1);
            message = json.optString("message", "");
            data = json.opt("data");
        } catch (JSONException | NullPointerException e) {
            // Unparseable or null input becomes the message. Through String.valueOf, a null reply
            // reads as the text "null".
            message = String.valueOf(response);
        }
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** data as an object; empty when it is absent or not an object. */
    public JSONObject getData() {
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
    }

    /** data as a list; empty when it is absent or not a list. */
    public JSONArray getDataArray() {
        return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
    }

    /** Whether the server had no records to give (code 9999). */
    public boolean isEmpty() {
        return code == NO_DATA;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
