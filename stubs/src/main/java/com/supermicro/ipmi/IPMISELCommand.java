// Replacement for com.supermicro.ipmi (stubs/, not the original library): the SEL commands of the
// Storage NetFn. Times are seconds since 1970, shown in GMT+0.
package com.supermicro.ipmi;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class IPMISELCommand extends IPMICommand {
    public IPMISELCommand(IPMIInterface ipmi) {
        super(ipmi);
    }

    /** null when the BMC doesn't answer. */
    public SELInfo getSELInfoModal() {
        byte[] response = send(NETFN_STORAGE, 0x40);
        return response == null ? null : new SELInfo(response);
    }

    public String getSELTimeWithSpecificFormat(String pattern) {
        byte[] response = send(NETFN_STORAGE, 0x48);
        return response == null ? null : ByteUtility.fourByteToDateFormatSpecific(response, pattern);
    }

    /** time: seconds since 1970, four bytes least significant first. */
    public boolean setSELTime(byte[] time) {
        return send(NETFN_STORAGE, 0x49, time[0], time[1], time[2], time[3]) != null;
    }

    public boolean clearSEL() {
        byte[] reservation = send(NETFN_STORAGE, 0x42);
        return reservation != null
                && send(NETFN_STORAGE, 0x47, reservation[0], reservation[1], 'C', 'L', 'R', 0xAA) != null;
    }

    /** The first count entries, as SELRecords. */
    public ArrayList getSELEntries(int count) {
        return getSELEntriesByRange(1, count);
    }

    /** Entries from to to, 1-based and inclusive, as SELRecords, read by following the record IDs. */
    public ArrayList getSELEntriesByRange(int from, int to) {
        ArrayList list = new ArrayList();
        int recordId = 0;
        for (int index = 1; index <= to && recordId != 0xFFFF; index++) {
            // Get SEL Entry: no reservation, record ID, offset 0, whole record (FFh).
            byte[] response = send(NETFN_STORAGE, 0x43, 0, 0, recordId, recordId >> 8, 0, 0xFF);
            if (response == null) {
                break;
            }
            if (index >= from) {
                progress("Reading SEL entry " + index + " of " + to);
                list.add(new SELRecord(Arrays.copyOfRange(response, 2, 18)));
            }
            recordId = ByteUtility.toInt(response, 0, 2);
        }
        return list;
    }
}
