/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and writes the digest as lower-case hex.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests a string to lower-case hex. The type picks the digest: 1 MD5, 2 SHA-1, anything else
 * SHA-256.
 */
public class EncryptUtil {

    public static String encrypt(String text, int type) {
        String algorithm = type == 1 ? "MD5" : type == 2 ? "SHA-1" : "SHA-256";
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff reads the byte as 0 to 255, so a byte of -1 prints as "ff" and
                // every byte takes exactly two characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
