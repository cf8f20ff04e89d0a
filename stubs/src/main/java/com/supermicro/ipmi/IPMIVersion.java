// Replacement for com.supermicro.ipmi (stubs/, not the original library): this replacement speaks
// IPMI v1.5 over LAN only.
package com.supermicro.ipmi;

public class IPMIVersion {
    /** An unstarted session controller for the BMC that config names. */
    public static ISessionController getSessionController(IPMIInterfaceConfig config) {
        return new IPMIInterface();
    }
}
