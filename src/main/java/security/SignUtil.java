/*
 * Derives the key sent with each request from its nonce by joining the nonce and the salt, hashing
 * them with MD5 and writing the digest as lowercase hex.
 */
package security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request's nonce: every request sends verify (a fresh nonce) and key = sign(verify).
 * The server computes the same value and refuses a request whose key does not match.
 */
public final class SignUtil {

    /** Must equal the server's salt (stubs/server/server/Signature.java). */
    private static final String SALT = "bsread";

    private SignUtil() {
    }

    /** Lowercase hex MD5 of verify followed by the salt. */
    public static String sign(String verify) {
        try {
            // A null verify is joined as the text "null", as string concatenation does.
            byte[] digest = MessageDigest.getInstance("MD5").digest((verify + SALT).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so byte -1 prints as "ff", and every
                // digest gives 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the digests every Java platform must provide, so this is not expected;
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
