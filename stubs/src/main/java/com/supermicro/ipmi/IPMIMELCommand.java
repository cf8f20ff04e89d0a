// Replacement for com.supermicro.ipmi (stubs/, not the original library): the maintenance event log,
// through this stand-in's own OEM NetFn 30h: 01h count, 02h entry, 03h clear.
package com.supermicro.ipmi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class IPMIMELCommand extends IPMICommand {
    /** The entries the last update read: number, time, interface, user, source, description. */
    private ArrayList<Object[]> entries = new ArrayList<>();

    public IPMIMELCommand(IPMIInterface ipmi) {
        super(ipmi);
    }

    /** Reads every entry from the BMC; false when it doesn't answer. */
    public boolean update() {
        byte[] response = send(NETFN_OEM_MEL, 0x01);
        if (response == null) {
            return false;
        }
        int count = ByteUtility.toInt(response, 0, 2);
        ArrayList<Object[]> read = new ArrayList<>();
        for (int index = 1; index <= count; index++) {
            byte[] entry = send(NETFN_OEM_MEL, 0x02, index, index >> 8);
            if (entry == null) {
                return false;
            }
            progress("Reading MEL entry " + index + " of " + count);
            // Timestamp, then four NUL-ended strings.
            String[] text = new String(entry, 4, entry.length - 4, StandardCharsets.US_ASCII).split("\0", -1);
            read.add(new Object[] { "" + index, ByteUtility.fourByteToDateFormat2(Arrays.copyOf(entry, 4)),
                    text[0], text[1], text[2], text[3] });
        }
        entries = read;
        return true;
    }

    public int getEntrySize() {
        return entries.size();
    }

    public ArrayList<Object[]> getEntryArrayList() {
        return new ArrayList<>(entries);
    }

    /** The last n entries. */
    public ArrayList<Object[]> getEntryArrayList(int last) {
        return getEntryArrayList(entries.size() - last + 1, entries.size());
    }

    /** Entries from to to, 1-based and inclusive. */
    public ArrayList<Object[]> getEntryArrayList(int from, int to) {
        return new ArrayList<>(entries.subList(from - 1, to));
    }

    public boolean clear() {
        entries = new ArrayList<>();
        return send(NETFN_OEM_MEL, 0x03) != null;
    }
}
