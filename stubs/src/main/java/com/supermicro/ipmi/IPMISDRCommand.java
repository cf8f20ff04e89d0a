// Replacement for com.supermicro.ipmi (stubs/, not the original library): the SDR repository
// commands of the Storage NetFn.
package com.supermicro.ipmi;

import java.nio.charset.StandardCharsets;

public class IPMISDRCommand extends IPMICommand {
    public IPMISDRCommand(IPMIInterface ipmi) {
        super(ipmi);
    }

    /** null when the BMC doesn't answer. */
    public SDRInfo getSDRRepositoryInfoModal() {
        byte[] response = send(NETFN_STORAGE, 0x20);
        return response == null ? null : new SDRInfo(response);
    }

    /** Reads count records and fills SDRRecord.sensorNumberToSensorName from the sensor records. */
    public void getSDRs(int count) {
        SDRRecord.sensorNumberToSensorName.clear();
        byte[] reservation = send(NETFN_STORAGE, 0x22);
        int recordId = 0;
        for (int index = 1; reservation != null && index <= count && recordId != 0xFFFF; index++) {
            // Get SDR: reservation, record ID, offset 0, whole record (FFh).
            byte[] response = send(NETFN_STORAGE, 0x23, reservation[0], reservation[1], recordId, recordId >> 8, 0, 0xFF);
            if (response == null) {
                break;
            }
            progress("Reading SDR " + index + " of " + count);
            // After the next record ID: header (ID, version, type, length), then the body. In a
            // compact sensor record (02h) byte 7 is the sensor number, 31 the ID string's
            // type/length and 32 on the ID string.
            if (response[2 + 3] == 0x02) {
                SDRRecord.sensorNumberToSensorName.put("" + (response[2 + 7] & 0xFF),
                        new String(response, 2 + 32, response[2 + 31] & 0x1F, StandardCharsets.US_ASCII));
            }
            recordId = ByteUtility.toInt(response, 0, 2);
        }
    }
}
