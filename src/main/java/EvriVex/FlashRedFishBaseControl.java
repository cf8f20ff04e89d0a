/*
 * Shared groundwork for Redfish flash controllers. It holds the login, image path, request body
 * and IPMI interface settings that subclasses fill, and relays RedfishFlash progress to the view's
 * listener. checkLogin, checkFileExists and checkStringNotEmpty validate inputs before a flash.
 * checkBMCRecovery polls the target's system GUID to wait for the BMC to go down and come back
 * after flashing.
 */
package EvriVex;

import com.supermicro.ipmi.IPMIDCMOEMCommand;
import com.supermicro.ipmi.IPMIInterface;
import com.supermicro.ipmi.IPMIInterfaceConfig;
import com.supermicro.ipmi.IPMIMessagingCommand;
import com.supermicro.ipmi.IPMIVersion;
import com.supermicro.ipmi.ISessionController;
import com.supermicro.redfish.RedfishFlash;

import java.io.File;

/**
 * 
 * <p>
 * Base control of EvriVex program.
 * </p>
 */
public abstract class FlashRedFishBaseControl implements IPMIDCMOEMCommand.Progress {
  /**
   * -1 makes checkBMCState poll without limit, while 60 bounds the power-off wait to 61 polls
   * about one second apart.
   */
  static final int RETRY_POWER_ON = -1;
  static final int RETRY_POWER_OFF = 60;
  
  protected String loginIP;
  protected String loginID;
  protected String loginPWD;

  protected String imageFile;
  protected String requestBody;

  protected IPMIInterfaceConfig interfaceConfig;
  protected FlashRedFishInterface listenser;
  protected RedfishFlash redfishFlash;

  public FlashRedFishBaseControl(FlashRedFishInterface redfishInterface)
  {
    this.listenser = redfishInterface;
    // init creates the interface settings and RedfishFlash and registers this object as its
    // progress sink, so subclasses can use both from construction on.
    init();
  }

  /**
   * These setters change only the fields; interfaceConfig, which checkLogin actually connects
   * with, stays as it was.
   */
  public void setLoginIP(String ip)
  {
    this.loginIP = ip;
  }

  public void setLoginUsername(String username)
  {
    this.loginID = username;
  }

  public void setLoginPassword(String password)
  {
    this.loginPWD = password;
  }

  public void setFirmwareFile(String file)
  {
    this.imageFile = file;
  }

  @Override
  public void setValue(int value) {
    this.listenser.updateProgress(value);
  }

  @Override
  public void message(String message) {
    this.listenser.updateMessage(message);
  }

  /**
   * Remaining-amount updates are ignored.
   */
  @Override
  public void left(long value) {
  }

  protected abstract String getTargetVersion(String ip, String username, String password);

  protected abstract String getImageVersion(String ip, String filename) throws Exception;

  protected abstract void setConfiguration(boolean preserveCFG, boolean preserveSDR, boolean preserveSSL, boolean backupImage);

  protected abstract void doFlashing();

  protected boolean checkBMCRecovery(String ip,  int msg) {
    boolean recovery = false;
    // The state is posted from a new thread, so polling starts at once; its order against the
    // messages below is not fixed.
    asyncNotifyMessage(msg);
    // The power-on wait runs only after the BMC was seen offline; if it never drops within the
    // power-off window, recovery is false with no further waiting.
    if (checkBMCState(false, ip, RETRY_POWER_OFF)) {
      if (checkBMCState(true, ip, RETRY_POWER_ON)) {
        recovery = true;
      }
    }
    if (recovery) {
      this.listenser.updateMessage("Device is ready now.");
    } else {
      this.listenser.updateMessage("Device reset failed.");
    }
    return recovery;
  }

  // true = power state on  false = power state off
  protected boolean checkBMCState(boolean checkPowerOn, String ip, int checkTimes) {

    int count = 0;
    boolean stateChanged = false;
    if (checkPowerOn) {
      this.listenser.updateMessage("Wait for Power on ...");
    } else {
      this.listenser.updateMessage("Wait for Power off ...");
    }
    // Each pass asks for the system GUID: null means the BMC is unreachable and is taken as off,
    // while any reply is taken as on.
    while (true) {
      byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip);
      if (!checkPowerOn && guid == null) {
        stateChanged = true;
        break;
      }
      if (checkPowerOn && guid != null) {
        stateChanged = true;
        break;
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // a negative checkTimes retries without limit
      if (count++ >= checkTimes && checkTimes >= 0) {
        break;
      }
    }
    return stateChanged;
  }

  protected boolean checkLogin()
  {
    boolean isLogin = false;
    IPMIInterface rmcp = null;
    ISessionController sessionController = null;
    if(checkStringNotEmpty(loginIP) && checkStringNotEmpty(loginID)
            && checkStringNotEmpty(loginPWD))
    {
      //Log in
      sessionController = IPMIVersion.getSessionController(interfaceConfig);
      if (sessionController != null) {
        // A login counts only if startup returns an interface; the session is closed below
        // whenever one was obtained, success or not.
        rmcp = sessionController.startup(interfaceConfig);
        if (rmcp != null) {
          isLogin = true;
        }
      }
    }
    if (sessionController != null) {
      sessionController.closeSession();
    }
    return isLogin;
  }
  
  protected boolean checkFileExists()
  {
    File tempFile;
    // A null or empty path fails before any File is built.
    if(checkStringNotEmpty(imageFile))
    {
      tempFile = new File(imageFile);
      if(tempFile != null && tempFile.exists())
      {
        return true;
      }
    }
    return false;
  }
  
  protected boolean checkStringNotEmpty(String str)
  {
    // Only null and "" fail, so a string of spaces counts as non-empty.
    if(str == null || str.isEmpty())
    {
      return false;
    }
    return true;
  }

  private void init()
  {
    loginIP = null;
    loginID = null;
    loginPWD = null;
    imageFile = null;
    requestBody = null;
    interfaceConfig = new IPMIInterfaceConfig();
    redfishFlash = new RedfishFlash();
    redfishFlash.setProgress(this);
  }

  private void asyncNotifyMessage(int msg) {
    Runnable runnable = () -> {
      this.listenser.updateState(msg);
    };
    new Thread(runnable).start();
  }
}
