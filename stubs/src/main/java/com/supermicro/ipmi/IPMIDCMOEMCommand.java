// Replacement for com.supermicro.ipmi (stubs/, not the original library): only the progress
// callback that a firmware update reports through.
package com.supermicro.ipmi;

public class IPMIDCMOEMCommand {
    public interface Progress {
        void setValue(int value);

        void message(String message);

        void left(long value);
    }
}
