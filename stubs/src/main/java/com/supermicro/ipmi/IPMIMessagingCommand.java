// Replacement for com.supermicro.ipmi (stubs/, not the original library): the sessionless Get System
// GUID, and the BMC type that byte 15 of the GUID codes (this stand-in's own, 1 to 9).
package com.supermicro.ipmi;

import java.io.IOException;

public class IPMIMessagingCommand {
    /** The 16-byte GUID, or null when the BMC doesn't answer within a second. */
    public static byte[] getSystemGUIDByIP(String ip) {
        IPMIInterface ipmi = new IPMIInterface();
        try {
            ipmi.open(ip);
            return ipmi.sendCommand(IPMICommand.NETFN_APP, 0x37, new byte[0]);
        } catch (IOException e) {
            return null;
        } finally {
            ipmi.closeSession();
        }
    }

    private static boolean isBoard(byte[] guid, int code) {
        return guid != null && guid.length == 16 && guid[15] == code;
    }

    public static boolean isX12GUID(byte[] guid) {
        return isBoard(guid, 1);
    }

    public static boolean isX12RoTGUID(byte[] guid) {
        return isBoard(guid, 2);
    }

    public static boolean isX12RoTHW1GUID(byte[] guid) {
        return isBoard(guid, 3);
    }

    public static boolean isAST2600GUID(byte[] guid) {
        return isBoard(guid, 4);
    }

    public static boolean isAST2600HW1GUID(byte[] guid) {
        return isBoard(guid, 5);
    }

    public static boolean isH12RoTGUID(byte[] guid) {
        return isBoard(guid, 6);
    }

    public static boolean isB12RoTHW1GUID(byte[] guid) {
        return isBoard(guid, 7);
    }

    public static boolean isBH12RoTHW1GUID(byte[] guid) {
        return isBoard(guid, 8);
    }

    public static boolean isB12AST2600GUID(byte[] guid) {
        return isBoard(guid, 9);
    }
}
