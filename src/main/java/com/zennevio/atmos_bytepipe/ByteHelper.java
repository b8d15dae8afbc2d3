package com.zennevio.atmos_bytepipe;

public class ByteHelper {

    /**
     * Upper-case hex, two digits per byte: {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String BytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
