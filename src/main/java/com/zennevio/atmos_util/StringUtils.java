/*
 * Provides null-tolerant string checks and an MD5 hash written as uppercase hexadecimal, which
 * toMD5 builds through the private toHex.
 */
package com.zennevio.atmos_util;

import java.security.MessageDigest;

public class StringUtils {

    public static String capsFirst(String str) {
        if(isEmpty(str)) return str;
        char c = str.charAt(0);
        // Only a leading letter that is not already uppercase changes, so "abc" gives "Abc", while
        // "1abc", "Abc", null and empty input come back unchanged.
        return Character.isLetter(c) && !Character.isUpperCase(c)
                ? new StringBuilder(str.length())
                .append(Character.toUpperCase(c))
                .append(str.substring(1))
                .toString()
                : str;
    }

    /** 字符串是否为null 或 字符串是否为全空格字符串 */
    public static boolean isBlank(String str) {
        // trim removes every character up to U+0020, so tabs and newlines count as blank but a
        // non-breaking space does not.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
    public static boolean isEquals(String a, String b){
        return (a == null && b == null) || (a != null && a.equals(b));
    }
    public static int length(String str){
        return (str == null) ? 0 : str.length();
    }

    private static String toHex(byte[] bytes){
        char[] lookup = "0123456789ABCDEF".toCharArray();
        StringBuilder v = new StringBuilder(bytes.length * 2);
        for(int i = 0; i < bytes.length; i++){
            // The mask drops the sign bits that shifting a negative byte brings in: byte -1 (0xFF)
            // shifts to -1, the mask makes it 15, giving "F". Each byte becomes two digits, high
            // nibble first.
            v.append(lookup[(bytes[i] >> 4) & 0x0f]);
            v.append(lookup[bytes[i] & 0x0f]);
        }
        return v.toString();
    }

    public static String toMD5(String s){
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // The input is hashed as UTF-8 bytes, so the 16-byte digest becomes 32 hex characters;
            // any checked exception is rethrown wrapped in RuntimeException.
            byte[] digest = algorithm.digest(s.getBytes("utf-8"));
            return toHex(digest);
        }
        catch(Exception e) { throw new RuntimeException(e); }
    }

    //空字符串防错
    public static String nullStrToEmpty(String value) {
        return value == null ? "" : value;
    }
}
