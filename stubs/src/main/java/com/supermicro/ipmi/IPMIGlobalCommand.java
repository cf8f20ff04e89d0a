// Replacement for com.supermicro.ipmi (stubs/, not the original library): Get Device ID.
package com.supermicro.ipmi;

public class IPMIGlobalCommand extends IPMICommand {
    public IPMIGlobalCommand(IPMIInterface ipmi) {
        super(ipmi);
    }

    /** null when the BMC doesn't answer. */
    public DeviceInfo getDevice() {
        byte[] response = send(NETFN_APP, 0x01);
        return response == null ? null : new DeviceInfo(response);
    }
}
