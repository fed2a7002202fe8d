/* Stand-in server (see StubServer): checks the app's request signature (security.SignUtil). */
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Signature {
    /** Must equal security.SignUtil's salt in the app. */
    static final String SALT = "bsread";

    static String sign(String verify) {
        return sign(verify, SALT);
    }

    static String sign(String verify, String salt) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((verify + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean matches(String verify, String key) {
        return matches(verify, key, SALT);
    }

    static boolean matches(String verify, String key, String salt) {
        return key != null && sign(verify, salt).equals(key);
    }
}
