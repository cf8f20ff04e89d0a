// Replacement for com.supermicro.ipmi (stubs/, not the original library): the Get SDR Repository
// Info response.
package com.supermicro.ipmi;

public class SDRInfo {
    private final byte[] response;

    SDRInfo(byte[] response) {
        this.response = response;
    }

    public int getRecordCount() {
        return ByteUtility.toInt(response, 1, 2);
    }
}
