// Replacement for com.supermicro.ipmi (stubs/, not the original library): a 16-byte system event
// record.
package com.supermicro.ipmi;

import java.util.Arrays;

public class SELRecord {
    private final byte[] record;

    SELRecord(byte[] record) {
        this.record = record;
    }

    public byte[] getTimeStamp() {
        return Arrays.copyOfRange(record, 3, 7);
    }

    public byte getSensorType() {
        return record[10];
    }

    public byte getSensorNumber() {
        return record[11];
    }

    /** The direction bit (80h): set for a deassertion. */
    public byte getEventDir() {
        return (byte) (record[12] & 0x80);
    }

    /** The event/reading type code (7Fh). */
    public byte getEventType() {
        return (byte) (record[12] & 0x7F);
    }

    public byte getEventData1() {
        return record[13];
    }

    public byte getEventData2() {
        return record[14];
    }

    public byte getEventData3() {
        return record[15];
    }
}
