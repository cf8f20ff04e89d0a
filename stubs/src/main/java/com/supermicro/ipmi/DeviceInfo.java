// Replacement for com.supermicro.ipmi (stubs/, not the original library): the firmware revision from
// Get Device ID.
package com.supermicro.ipmi;

import java.util.Arrays;

public class DeviceInfo {
    /** Major revision, binary. */
    public int firmwareRevision1;
    /** Minor revision, BCD. */
    public byte firmwareRevision2;
    public byte[] auxiliaryFirmwareRevisionInfo = new byte[4];
    /** Whether the BMC sent the optional auxiliary revision bytes. */
    public boolean usingAuxiliaryFWVesion;

    /** From the Get Device ID response data after the completion code. */
    DeviceInfo(byte[] response) {
        firmwareRevision1 = response[2] & 0x7F;
        firmwareRevision2 = response[3];
        usingAuxiliaryFWVesion = response.length >= 15;
        if (usingAuxiliaryFWVesion) {
            auxiliaryFirmwareRevisionInfo = Arrays.copyOfRange(response, 11, 15);
        }
    }
}
