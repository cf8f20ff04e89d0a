package EvriVex;

import com.supermicro.ipmi.IPMIInterfaceConfig;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * 
 * <p>
 * Main window of EvriVex program: the event-log panel, its status bar, and a menu that opens the
 * firmware dialog. Started as <code>EvriVex_2 &lt;bmc-ip&gt; &lt;user&gt; &lt;password&gt;</code>.
 * </p>
 */
@SuppressWarnings({"serial"})
public class EvriVex_2 extends JFrame {
  private static EvriVex_2 instance;

  protected AbstractEventPanel eventPanel;

  private EvriVex_2(String ip) {
    super("EvriVex - " + ip);
  }

  public static EvriVex_2 getInstance() {
    return instance;
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 3) {
      System.err.println("Usage: EvriVex_2 <bmc-ip> <user> <password>");
      return;
    }
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(args[0]);
    config.setUserName(args[1]);
    config.setPassword(args[2]);
    // IPMI administrator privilege level
    config.setPrivilege((byte) 4);
    SwingUtilities.invokeAndWait(() -> {
      // The frame comes first: the event panel's constructor takes it as the owner of its SWindow.
      instance = new EvriVex_2(args[0]);
      JLabel messageBar = new JLabel(" ");
      instance.eventPanel = new AbstractEventPanel() {};
      instance.eventPanel.setConfig(config);
      instance.eventPanel.setMessageBar(messageBar);
      instance.eventPanel.initComponents();

      JMenuItem flashItem = new JMenuItem("Flash BMC Firmware ...");
      flashItem.addActionListener(e -> {
        FlashFirmwareRedFishView view = new FlashFirmwareRedFishView();
        view.setLoginIP(args[0]);
        view.setLocationRelativeTo(instance);
        view.setVisible(true);
      });
      JMenu firmwareMenu = new JMenu("Firmware");
      firmwareMenu.add(flashItem);
      JMenuBar menuBar = new JMenuBar();
      menuBar.add(firmwareMenu);

      instance.setJMenuBar(menuBar);
      instance.getContentPane().add(instance.eventPanel, BorderLayout.CENTER);
      instance.getContentPane().add(messageBar, BorderLayout.SOUTH);
      instance.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      instance.setSize(900, 600);
      instance.setLocationRelativeTo(null);
      instance.setVisible(true);
    });
  }
}
