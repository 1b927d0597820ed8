// Replacement for the platform SDK's record readers: each read advances the buffer, and
// multi-byte values are little-endian whatever the buffer's own order.
package com.streamax.common.util;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

public class MVSP_UTIL {

    public static int uint8(ByteBuffer buf) {
        return buf.get() & 0xFF;
    }

    public static int uint16(ByteBuffer buf) {
        return uint8(buf) | uint8(buf) << 8;
    }

    public static long uint32(ByteBuffer buf) {
        return uint16(buf) | (long) uint16(buf) << 16;
    }

    public static byte[] bytes(ByteBuffer buf, int n) {
        byte[] out = new byte[n];
        buf.get(out);
        return out;
    }

    public static void skip(ByteBuffer buf, int n) {
        buf.position(buf.position() + n);
    }

    /** Six BCD bytes yyMMddHHmmss, in the default time zone. */
    public static Date bcdDate(ByteBuffer buf) {
        int[] f = new int[6];
        for (int i = 0; i < 6; i++) {
            int b = uint8(buf);
            f[i] = (b >> 4) * 10 + (b & 0x0F);
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
        return c.getTime();
    }
}
