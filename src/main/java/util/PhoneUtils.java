/*
 * Checks a typed phone number against a fixed pattern for 11-digit mobile numbers.
 */
package util;

import java.util.regex.Pattern;

/**
 * Checks phone numbers typed by the user.
 */
public class PhoneUtils {

    /** A mainland mobile number: 11 digits, starting with 1 and a second digit of 3 to 9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNumber(String phone) {
        // Null gives false; "13812345678" matches, "12812345678" does not.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
