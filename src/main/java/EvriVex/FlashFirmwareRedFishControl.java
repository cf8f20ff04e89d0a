/*
 * Drives a BMC firmware update over Redfish. getTargetVersion must run before flashing: it
 * validates the credentials, stores them in the login fields and interfaceConfig, and reads the
 * running version over an IPMI session. getImageVersion picks an image parser from the target's
 * system GUID. setConfiguration builds the JSON request body. doFlashing checks that body, the
 * login and the image file, then a background thread flashes and waits for the BMC to restart.
 */
package EvriVex;

import com.supermicro.ipmi.ByteUtility;
import com.supermicro.ipmi.DeviceInfo;
import com.supermicro.ipmi.IPMIGlobalCommand;
import com.supermicro.ipmi.IPMIMessagingCommand;
import com.supermicro.ipmi.ISessionController;
import com.supermicro.ipmi.SessionControllerFactory;

/**
 * 
 * <p>
 * FlashFirmwareRedFishControl of EvriVex program.
 * </p>
 */
public class FlashFirmwareRedFishControl extends FlashRedFishBaseControl {

  public FlashFirmwareRedFishControl(FlashRedFishInterface redfishInterface) {
    super(redfishInterface);
  }

  @Override
  protected void setConfiguration(boolean preserveCFG, boolean preserveSDR, boolean preserveSSL, boolean backupImage) {
    // Each flag becomes a bare JSON literal, so preserveCFG true with the rest false gives
    // "PreserveCfg": true and false for the other three; doFlashing stops early while this field
    // is still null.
    requestBody = "{\"Targets\":[\"/redfish/v1/Managers/1\"],\"@Redfish.OperationApplyTime\":\"Immediate\",\"Oem\":{\"Supermicro\":{\"BMC\":"
            + "{\"PreserveCfg\": " + (preserveCFG ? "true" : "false")
            + ",\"PreserveSdr\": " + (preserveSDR ? "true" : "false")
            + ",\"PreserveSsl\": " + (preserveSSL ? "true" : "false")
            + ",\"BackupBMC\": " + (backupImage ? "true" : "false")
            + "}}}}";
  }

  @Override
  protected String getTargetVersion(String ip, String username, String password) {
    // Each empty or null argument is reported, and null is returned before any login state
    // changes.
    if(!checkStringNotEmpty(ip))
    {
      listenser.updateMessage("IP cannot be empty");
      return null;
    }
    if(!checkStringNotEmpty(username))
    {
      listenser.updateMessage("Username cannot be empty");
      return null;
    }
    if(!checkStringNotEmpty(password))
    {
      listenser.updateMessage("Password cannot be empty");
      return null;
    }
    //Prepare login parameters
    this.loginIP = ip;
    // The stored login and interfaceConfig are what checkLogin later requires, so doFlashing fails
    // its login check unless this method ran first.
    this.loginID = username;
    this.loginPWD = password;
    interfaceConfig.setIp(ip);
    interfaceConfig.setUserName(username);
    interfaceConfig.setPassword(password);
    // IPMI administrator privilege level
    interfaceConfig.setPrivilege((byte) 4);
    //login
    IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
    // A null controller means no session could be opened; null is returned with no message.
    ISessionController sessionController = SessionControllerFactory.createSessionController(interfaceConfig, ipmiGlobalCommand);
    if (sessionController == null) {
      return null;
    }
    //Get device Information
    DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();
    //Close
    sessionController.closeSession();
    //Format
    if(deviceInfo.usingAuxiliaryFWVesion)
    {
      // The result is major.minor or major.minor.aux: firmwareRevision1 is concatenated as is,
      // while the other bytes go through ByteUtility.byteToHex.
      return "" + deviceInfo.firmwareRevision1 + "."
              + ByteUtility.byteToHex(deviceInfo.firmwareRevision2) + "."
              + ByteUtility.byteToHex(deviceInfo.auxiliaryFirmwareRevisionInfo[0]);
    }
    return "" + deviceInfo.firmwareRevision1 + "."
            + ByteUtility.byteToHex(deviceInfo.firmwareRevision2);
  }

  @Override
  protected String getImageVersion(String ip, String filename)  throws Exception {
    if(!checkStringNotEmpty(ip))
    {
      listenser.updateMessage("IP cannot be empty");
      return null;
    }
    if(!checkStringNotEmpty(filename))
    {
      listenser.updateMessage("filename cannot be empty");
      return null;
    }
    String imageVersion = null;
    // The GUID lookup sits outside the try, so its exceptions reach the caller through the throws
    // clause.
    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip);
    try
    {
      // The first matching GUID test picks the parser; no match leaves imageVersion null and
      // reports a type error.
      if (IPMIMessagingCommand.isX12GUID(guid)) {
        imageVersion = redfishFlash.checkFirmwareVersionX12(filename);
      } else if (IPMIMessagingCommand.isX12RoTGUID(guid)) {
        imageVersion = redfishFlash.checkFirmwareVersionX12RoT(filename);
      } else if (IPMIMessagingCommand.isX12RoTHW1GUID(guid)) {
        imageVersion = redfishFlash.checkFirmwareVersionX12RoTHW1(filename);
      } else if (IPMIMessagingCommand.isAST2600GUID(guid)) {
        imageVersion = redfishFlash.checkFirmwareVersionAST2600(filename);
      } else if (IPMIMessagingCommand.isAST2600HW1GUID(guid)) {
        imageVersion = redfishFlash.checkFirmwareVersionAST2600HW1(filename);
      } else if (IPMIMessagingCommand.isH12RoTGUID(guid)) {
        imageVersion = redfishFlash.checkFirmwareVersionH12RoT(filename);
      } else if (IPMIMessagingCommand.isB12RoTHW1GUID(guid)) {
        imageVersion = redfishFlash.checkFirmwareVersionB12RoTHW1(filename);
      }else if (IPMIMessagingCommand.isBH12RoTHW1GUID(guid)) {
        imageVersion = redfishFlash.checkFirmwareVersionBH12RoTHW1(filename);
      }else if (IPMIMessagingCommand.isB12AST2600GUID(guid)) {
        imageVersion = redfishFlash.checkFirmwareVersionB12AST2600RoTHW1(filename);
      }else {
        listenser.updateMessage("Target BMC type error");
      }
    }
    catch(Exception e)
    {
      // A parser failure is reported as a message, and null is still returned because no
      // assignment happened.
      listenser.updateMessage(e.getMessage());
    }
    return imageVersion;
  }

  @Override
  protected void doFlashing() {
    // State 1 is sent on entry; 0, 2 or 3 then mark a missing body, a failed login or a missing
    // file, each ending the call.
    listenser.updateState(1);
    if(!checkStringNotEmpty(requestBody))
    {
      listenser.updateState(0);
      return;
    }
    if(!checkLogin())
    {
      listenser.updateState(2);
      return;
    }
    if(!checkFileExists())
    {
      listenser.updateState(3);
      return;
    }
    // Flashing runs on its own thread, so this method returns at once; state 0 follows whether the
    // flash and recovery wait succeeded or threw.
    Runnable runnable = () -> {
      try {
        redfishFlash.flashWorker(interfaceConfig, imageFile, requestBody, true);
        // Blocks the worker until the BMC goes offline and comes back, announcing state 5 first.
        this.checkBMCRecovery(loginIP, 5);
      } catch (Exception e) {
        e.printStackTrace();
        listenser.updateMessage(e.toString());
      }
      listenser.updateState(0);
    };
    new Thread(runnable).start();
  }

}
