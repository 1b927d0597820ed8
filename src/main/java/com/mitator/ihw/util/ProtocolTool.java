/*
 * Provides static byte helpers for frames: big-endian integer encoding, array concatenation, BCD
 * packing of digit strings, an XOR check code, and escaping of the two reserved bytes. The frame
 * test shows the check code is taken over unescaped bytes, with escape applied afterwards.
 */
package com.mitator.ihw.util;

import java.io.ByteArrayOutputStream;

/**
 * Byte helpers for the location frame that Protocol18 builds.
 */
public class ProtocolTool {

    /** Big-endian, the low 16 bits. */
    public static byte[] intToByte2(int value) {
        // Example: 0x12345 gives 0x23 0x45, because higher bits are dropped.
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    /** Big-endian. */
    public static byte[] intToByte4(int value) {
        // Example: 0x06C87E7D gives 06 C8 7E 7D.
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    /** a then b. */
    public static byte[] byteMerger(byte[] a, byte[] b) {
        // Both arrays must be non-null. The result is a new array of the combined length.
        byte[] merged = new byte[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }

    /** Two decimal digits a byte, high digit first; an odd length gets a leading 0. */
    public static byte[] str2Bcd(String digits) {
        // Example: "13912345678" becomes "013912345678", packed as 01 39 12 34 56 78.
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        byte[] bcd = new byte[digits.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 10);
            int low = Character.digit(digits.charAt(2 * i + 1), 10);
            // The high digit fills the upper four bits, so digits 3 and 9 give 0x39.
            bcd[i] = (byte) ((high << 4) | low);
        }
        return bcd;
    }

    /** XOR of all bytes. */
    public static byte getCheckcode(byte[] data) {
        // Empty input gives 0.
        byte code = 0;
        for (byte b : data) {
            code ^= b;
        }
        return code;
    }

    /** Escapes 0x7e as 0x7d 0x02 and 0x7d as 0x7d 0x01. */
    public static byte[] escape(byte[] data) {
        // The extra 8 only presizes the buffer, which grows when more bytes need escaping.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 8);
        for (byte b : data) {
            if (b == 0x7e) {
                out.write(0x7d);
                out.write(0x02);
            } else if (b == 0x7d) {
                out.write(0x7d);
                out.write(0x01);
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }
}
