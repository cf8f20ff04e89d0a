// Replacement for com.supermicro.ipmi (stubs/, not the original library): the BMC address and the
// credentials of an IPMI session.
package com.supermicro.ipmi;

public class IPMIInterfaceConfig {
    private String ip;
    private String userName;
    private String password;
    private byte privilege;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte getPrivilege() {
        return privilege;
    }

    public void setPrivilege(byte privilege) {
        this.privilege = privilege;
    }
}
