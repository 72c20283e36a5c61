/*
 * Hashes a string's UTF-8 bytes with MD5; one stateless static method.
 */
package com.caldabex.poprewards.ui;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {
    // The MD5 of the text, as 32 lowercase hex digits
    public static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest unsigned, and the zero padding keeps leading zero bytes.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
