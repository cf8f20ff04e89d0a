// Replacement for com.supermicro.ipmi (stubs/, not the original library): opens and closes an IPMI
// session.
package com.supermicro.ipmi;

public interface ISessionController {
    /** Opens the session; the interface to send commands on, or null when the BMC refuses. */
    IPMIInterface startup(IPMIInterfaceConfig config);

    void closeSession();
}
