// Replacement for com.supermicro.ipmi (stubs/, not the original library): byte and time formatting.
// IPMI numbers are least significant byte first; times are seconds since 1970 shown in GMT+0.
package com.supermicro.ipmi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ByteUtility {
    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** n bytes from offset, least significant first. */
    public static long toLong(byte[] bytes, int offset, int n) {
        long value = 0;
        for (int i = n - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    public static int toInt(byte[] bytes, int offset, int n) {
        return (int) toLong(bytes, offset, n);
    }

    /** value as n bytes, least significant first. */
    public static byte[] toBytes(long value, int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static String fourByteToDateFormat2(byte[] time) {
        return fourByteToDateFormatSpecific(time, "yyyy/MM/dd HH:mm:ss");
    }

    public static String fourByteToDateFormatSpecific(byte[] time, String pattern) {
        long seconds = toLong(time, 0, 4);
        // FFFFFFFFh is the IPMI value for an unspecified time.
        if (seconds == 0xFFFFFFFFL) {
            return "Unspecified";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return format.format(new Date(seconds * 1000L));
    }
}
