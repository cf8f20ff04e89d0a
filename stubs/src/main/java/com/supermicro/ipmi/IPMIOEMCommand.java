// Replacement for com.supermicro.ipmi (stubs/, not the original library): the product ID.
package com.supermicro.ipmi;

import java.util.Arrays;

public class IPMIOEMCommand extends IPMICommand {
    public IPMIOEMCommand(IPMIInterface ipmi) {
        super(ipmi);
    }

    /** The two product ID bytes of Get Device ID, or null when the BMC doesn't answer. */
    public byte[] getProductID() {
        byte[] response = send(NETFN_APP, 0x01);
        return response == null ? null : Arrays.copyOfRange(response, 9, 11);
    }
}
