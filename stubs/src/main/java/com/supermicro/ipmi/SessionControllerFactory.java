// Replacement for com.supermicro.ipmi (stubs/, not the original library): opens a session and hands
// its interface to a command.
package com.supermicro.ipmi;

public class SessionControllerFactory {
    private static final int RETRIES = 3;

    /** A started session whose interface the command now uses, or null when none could be opened. */
    public static ISessionController createSessionController(IPMIInterfaceConfig config, IPMICommand command) {
        ISessionController controller = IPMIVersion.getSessionController(config);
        IPMIInterface ipmi = controller.startup(config);
        if (ipmi == null) {
            return null;
        }
        command.setIPMIInterface(ipmi);
        return controller;
    }

    public static ISessionController createSessionControllerWithRetry(IPMIInterfaceConfig config, IPMICommand command) {
        for (int i = 0; i < RETRIES; i++) {
            ISessionController controller = createSessionController(config, command);
            if (controller != null) {
                return controller;
            }
        }
        return null;
    }
}
