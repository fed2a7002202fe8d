/*
 * Copies the three Alipay result entries into fields, optionally unwrapping each from one pair of
 * braces, and formats them back with braces for logging.
 */
package payment;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2: resultStatus ("9000" = paid), result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /** rawResult may be null (then every field stays null); removeBrackets strips the "{...}" Alipay puts around values. */
    public PayResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = clean(rawResult.get("resultStatus"), removeBrackets);
        result = clean(rawResult.get("result"), removeBrackets);
        memo = clean(rawResult.get("memo"), removeBrackets);
    }

    private static String clean(String value, boolean removeBrackets) {
        if (value != null && removeBrackets && value.startsWith("{") && value.endsWith("}")) {
            // Only one outer pair is removed, and only when both ends are braces: "{9000}" gives
            // "9000", while "9000" and "{9000" stay as they are.
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // Wraps each value in braces again, so a stripped result prints as it came in; null fields
        // print as null.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
