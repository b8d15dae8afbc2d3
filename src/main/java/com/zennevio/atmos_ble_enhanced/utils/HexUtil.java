/*
 * Converts between byte arrays and hex text. Encoding writes two lower-case digits per byte;
 * decoding reads digit pairs in either case.
 */
package com.zennevio.atmos_ble_enhanced.utils;

public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encodeHexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The mask after the shift drops sign bits. For (byte) 0xAF, b >> 4 is -6, and -6 &
            // 0x0f is 10, so the output is 'a' then 'f'.
            sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 奇数长度或非十六进制字符抛 RuntimeException
     */
    public static byte[] decodeHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new RuntimeException("Illegal hexadecimal character at index " + 2 * i);
            }
            // Rebuilds one byte from its two digits: "7F" gives 7 << 4 | 15 = 127.
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
