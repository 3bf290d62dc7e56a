/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lower-case hex characters.
 */
package com.alnedex.se.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GetFileMD5 {

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes, used as a cache file name.
     */
    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The & 0xf masks undo sign extension: byte 0xff is -1, -1 >> 4 is still -1, and
                // masking gives 15, written as 'f'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
