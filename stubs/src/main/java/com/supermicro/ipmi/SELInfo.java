// Replacement for com.supermicro.ipmi (stubs/, not the original library): the Get SEL Info response.
package com.supermicro.ipmi;

import java.util.Arrays;

public class SELInfo {
    private final byte[] response;

    /** From the response data after the completion code. */
    SELInfo(byte[] response) {
        this.response = response;
    }

    /** The BCD version byte, least significant digit first: 51h is "1.5". */
    public String getSELVersionString() {
        return (response[0] & 0x0F) + "." + ((response[0] & 0xF0) >> 4);
    }

    public int getLogEntries() {
        return ByteUtility.toInt(response, 1, 2);
    }

    public int getFreeSpace() {
        return ByteUtility.toInt(response, 3, 2);
    }

    public byte[] getMostRecentAdditionTimeStamp() {
        return Arrays.copyOfRange(response, 5, 9);
    }

    public byte[] getMostRecentEraseTimeStamp() {
        return Arrays.copyOfRange(response, 9, 13);
    }
}
