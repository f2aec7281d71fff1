package com.bravedor.reader.wxapi;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text as lower-case hex, used for the WeChat pay signature (ChargeActivity.createSign
 * upper-cases it).
 */
public class Md5Utils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * The text is encoded with the named charset; an empty or unknown name falls back to the
     * platform default. For example, "abc" gives "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String md5WithCharset(String origin, String charsetName) {
        byte[] bytes;
        try {
            bytes = (charsetName == null || charsetName.length() == 0)
                    ? origin.getBytes() : origin.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            bytes = origin.getBytes();
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
