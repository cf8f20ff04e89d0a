// Replacement for com.supermicro.ipmi (stubs/, not the original library): what every command class
// shares, the interface it sends on and its progress texts.
package com.supermicro.ipmi;

public class IPMICommand {
    public static final int NETFN_APP = 0x06;
    public static final int NETFN_STORAGE = 0x0A;
    /** This stand-in's own OEM NetFn for the maintenance event log. */
    public static final int NETFN_OEM_MEL = 0x30;

    protected IPMIInterface ipmi;

    public IPMICommand(IPMIInterface ipmi) {
        this.ipmi = ipmi;
    }

    public void setIPMIInterface(IPMIInterface ipmi) {
        this.ipmi = ipmi;
    }

    public IPMIInterface getIPMIInterface() {
        return ipmi;
    }

    /** The response data after the completion code, or null on no answer or an error code. */
    protected byte[] send(int netFn, int cmd, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return ipmi.sendCommand(netFn, cmd, bytes);
    }

    protected void progress(String content) {
        MessageCenter.getInstance().notifyMessage(getClass().getName(), content);
    }
}
