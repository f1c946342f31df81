// Stands in for FastBle's HexUtil (com.clj.fastble.utils): bytes as hex text.
package com.clj.fastble.utils;

public class HexUtil {

    /**
     * Lower-case hex, two digits a byte, e.g. {0x55, (byte) 0xAA} gives "55aa", or "55 aa" with addSpace.
     */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
