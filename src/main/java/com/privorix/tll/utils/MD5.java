/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.privorix.tll.utils;

import java.security.MessageDigest;

/**
 * MD5
 */
public class MD5 {
    /** 32 位小写 md5，null 输入返回 null */
    public static String getMD5ByString(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x keeps
                // leading zeros. Byte -1 becomes "ff" and byte 5 becomes "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
