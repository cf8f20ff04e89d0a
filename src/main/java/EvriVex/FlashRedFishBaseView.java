/*
 * Builds a Swing dialog for flashing a firmware file to a remote device. It has a title bar, an
 * information panel (IP, current and new version, file path), an options panel, a status line, a
 * progress bar and Flash/Cancel buttons. Subclasses implement the two version lookups and the
 * Flash action. This base class fills the protected fields those subclasses read: the IP, the
 * login ID and password from a modal prompt, and a file path accepted by a background check. The
 * updateState, updateMessage and updateProgress callbacks switch controls on or off, start or stop
 * a breathing fade on the status line, and drive the bar. While the controls are disabled, the
 * window refuses to close.
 */
package EvriVex;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Construction runs init and then initComponents, so every widget exists and is wired once the
 * constructor returns.
 */
@SuppressWarnings({"serial"})
public abstract class FlashRedFishBaseView extends javax.swing.JDialog
        implements FlashRedFishInterface {
    // In this class each options row holds only a 20-pixel left strut, so anything shown in these
    // rows has to be added outside this class.
    protected JPanel optionsPanel;
    protected JPanel optionsFirstPanel;
    protected JPanel optionsSecondPanel;
    protected JPanel optionsThirdPanel;
    protected JPanel optionsFourPanel;
    // These two labels get sizes and positions here but no text in this class.
    protected JLabel currentLabel;
    protected JLabel newLabel;

    // Non-null only after getImageVersion returned a version for the chosen file; every Browser
    // click sets it back to null first.
    protected String filePath;
    // Set by setLoginIP and shown in ipValueLabel; the file check in the Browser handler does
    // nothing while this is null.
    protected String loginIP;
    // Both credentials come from the last login prompt and become null when that prompt is
    // cancelled or closed.
    protected String loginID;
    protected String loginPWD;

    private JPanel northPanel;
    private JPanel centerPanel;
    private JPanel southPanel;
    private JPanel infoPanel;
    private JPanel infoFirstPanel;
    private JPanel infoSecondPanel;
    private JPanel infoThirdPanel;
    private JPanel infoFourthPanel;
    private JPanel progressPanel;

    private JLabel titleLabel;
    private JLabel versionLabel;
    private JLabel ipLabel;
    private JLabel ipValueLabel;
    private JLabel currentValueLabel;
    private JLabel newValueLabel;
    private JLabel fileLabel;
    // Status line whose opacity the breathe timer animates.
    private FadeLabel flashMessageLabel;
    private JButton browserButton;
    private JButton queryVerButton;
    private JButton flashFwButton;
    private JButton cancelButton;
    private JTextField filePathEditText;

    // These fields are reused by every prompt, so text typed earlier is still there the next time
    // the login dialog opens.
    private JTextField usernameTextField;
    private JPasswordField passwordTextField;

    private JProgressBar progressBar;

    // Static, so one chooser, with its current directory, is shared by every instance in the JVM;
    // it is created on the first Browser click.
    private static JFileChooser fileChooser;
    // Ticks every 50 ms while a long-running step's message is shown, adding alphaDirection to the
    // label's alpha each time.
    private Timer breatheTimer;
    // Per-tick alpha step: negative fades out, positive fades in. It starts at -0.025, becomes
    // ±0.05 once a bound is hit, and keeps its last value when the timer stops.
    private float alphaDirection;
    // True while setEnableComponents has disabled the controls; processWindowEvent then ignores
    // close requests.
    private boolean freezeComponents;

    // Both calls are overridable and run inside this constructor, so an override sees subclass
    // fields before their initializers have run.
    public FlashRedFishBaseView() {
        init();
        initComponents();
    }

    // freezeComponents starts false, so the window can be closed until the controls are first
    // disabled.
    protected void init() {
        filePath = null;
        loginIP = null;
        loginID = null;
        loginPWD = null;
        freezeComponents = false;
        alphaDirection = -0.025f;
    }

    // newComponents must come first because every later step dereferences the fields it creates.
    // Listeners are attached last.
    protected void initComponents() {
        newComponents();
        setComponetsMisc();
        setComponentsText();
        setComponentsSize();
        setComponentsLayout();
        setComponentsListenser();
    }

    protected void newComponents() {
        northPanel = new JPanel();
        centerPanel = new JPanel();
        southPanel = new JPanel();
        infoPanel = new JPanel();
        infoFirstPanel = new JPanel();
        infoSecondPanel = new JPanel();
        infoThirdPanel = new JPanel();
        infoFourthPanel = new JPanel();
        optionsPanel = new JPanel();
        optionsFirstPanel = new JPanel();
        optionsSecondPanel = new JPanel();
        optionsThirdPanel = new JPanel();
        optionsFourPanel = new JPanel();
        progressPanel = new JPanel();
        titleLabel = new JLabel();
        versionLabel = new JLabel();
        ipLabel = new JLabel();
        ipValueLabel = new JLabel();
        currentLabel = new JLabel();
        currentValueLabel = new JLabel();
        newLabel = new JLabel();
        newValueLabel = new JLabel();
        fileLabel = new JLabel();
        flashMessageLabel = new FadeLabel();
        browserButton = new JButton();
        queryVerButton = new JButton();
        flashFwButton = new JButton();
        cancelButton = new JButton();
        filePathEditText = new JTextField();
        usernameTextField = new JTextField();
        passwordTextField = new JPasswordField();
        progressBar = new JProgressBar();
    }

    protected void setComponetsMisc() {
        // The icon is looked up on the classpath, so the images folder has to be packaged
        // alongside the class.
        queryVerButton.setIcon(new ImageIcon(getClass().getResource("/images/toolbar_discover.gif"))); // NOI18N
        queryVerButton.setMargin(new Insets(0, 0, 0, 0));
        flashMessageLabel.setBorder(new EmptyBorder(5, 15, 0, 10));
        titleLabel.setForeground(Color.WHITE);
        versionLabel.setForeground(Color.WHITE);
        northPanel.setBackground(Color.DARK_GRAY);
        southPanel.setBackground(Color.LIGHT_GRAY);
        // Worked example: the label starts at alpha 1.0, so the first -0.025 steps need about 40
        // ticks (roughly 2 s) to pass 0. After that the step is ±0.05, and each half cycle takes
        // about 20 ticks, roughly 1 s.
        breatheTimer = new Timer(50, (e) -> {
            float alpha = flashMessageLabel.getAlpha();
            alpha += alphaDirection;

            /* clamp the alpha between some predetermined limits */
            if (alpha < 0.0f) {
                alpha = 0.0f;
                alphaDirection = 0.05f;
            } else if (alpha > 1.0f) {
                // Capping at 0.999999f rather than 1.0f means a later resetAlpha to 1.0f is a real
                // change for setAlpha, which therefore repaints the label fully opaque.
                alpha = 0.999999f;
                alphaDirection = -0.05f;
            }
            flashMessageLabel.setAlpha(alpha);
        });
        // Coalescing merges queued ticks when the event thread falls behind, so the fade skips
        // steps instead of catching up in a burst.
        breatheTimer.setRepeats(true);
        breatheTimer.setCoalesce(true);
    }

    protected void setComponentsText() {

        titleLabel.setText("Remote RedFish Flash Tool");
        versionLabel.setText("V2.0.1");

        cancelButton.setText("Cancel"); // NOI18N
        flashFwButton.setText("Flash"); // NOI18N
        browserButton.setText("Browser"); // NOI18N

        ipLabel.setText("IP:"); // NOI18N
        fileLabel.setText("File:"); // NOI18N
        flashMessageLabel.setText("Ready"); // NOI18N

        infoPanel.setBorder(new TitledBorder("Information")); // NOI18N
        optionsPanel.setBorder(new TitledBorder("Options")); // NOI18N
    }

    // Sizes for the BoxLayouts: the dialog is never smaller than 500x450, row labels are pinned to
    // 150x20, and panels that should stretch get Integer.MAX_VALUE as their maximum.
    protected void setComponentsSize() {
        setMinimumSize(new Dimension(500, 450));

        northPanel.setMinimumSize(new Dimension(100, 30));
        northPanel.setPreferredSize(new Dimension(100, 30));

        southPanel.setMinimumSize(new Dimension(100, 40));
        southPanel.setPreferredSize(new Dimension(100, 40));

        cancelButton.setMaximumSize(new Dimension(70, 22));
        cancelButton.setPreferredSize(new Dimension(70, 22));

        flashFwButton.setMaximumSize(new Dimension(70, 22));
        flashFwButton.setPreferredSize(new Dimension(70, 22));

        browserButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        browserButton.setMaximumSize(new Dimension(70, 22));
        browserButton.setMinimumSize(new Dimension(70, 22));
        browserButton.setPreferredSize(new Dimension(70, 22));

        infoPanel.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        // A preferred width of Integer.MAX_VALUE lets the panel fill the width of the vertical
        // box; the 80-pixel preferred height is shared by its four rows.
        infoPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, 80));

        optionsPanel.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        optionsPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, 100));

        int infoSubPanelW = 400;
        int infoSubPanelH = 15;

        infoFirstPanel.setPreferredSize(new Dimension(infoSubPanelW, infoSubPanelH));
        infoFirstPanel.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        infoFirstPanel.setMinimumSize(new Dimension(infoSubPanelW, infoSubPanelH));

        infoSecondPanel.setPreferredSize(new Dimension(infoSubPanelW, infoSubPanelH));
        infoSecondPanel.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        infoSecondPanel.setMinimumSize(new Dimension(infoSubPanelW, infoSubPanelH));

        infoThirdPanel.setPreferredSize(new Dimension(infoSubPanelW, infoSubPanelH));
        infoThirdPanel.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        infoThirdPanel.setMinimumSize(new Dimension(infoSubPanelW, infoSubPanelH));

        infoFourthPanel.setPreferredSize(new Dimension(infoSubPanelW, infoSubPanelH));
        infoFourthPanel.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        infoFourthPanel.setMinimumSize(new Dimension(infoSubPanelW, infoSubPanelH));

        int infoSubPanelComW = 150;
        int infoSubPanelComH = 20;

        ipLabel.setPreferredSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        ipLabel.setMaximumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        ipLabel.setMinimumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));

        ipValueLabel.setPreferredSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        ipValueLabel.setMaximumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        ipValueLabel.setMinimumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));

        currentValueLabel.setPreferredSize(new Dimension(infoSubPanelComW,
                infoSubPanelComH));
        currentValueLabel.setMaximumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        currentValueLabel.setMinimumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));

        currentLabel.setPreferredSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        currentLabel.setMaximumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        currentLabel.setMinimumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));

        newValueLabel.setPreferredSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        newValueLabel.setMaximumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        newValueLabel.setMinimumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));

        newLabel.setPreferredSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        newLabel.setMaximumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        newLabel.setMinimumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));

        fileLabel.setPreferredSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        fileLabel.setMaximumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));
        fileLabel.setMinimumSize(new Dimension(infoSubPanelComW, infoSubPanelComH));

        // Only the height is capped, so the path field takes all remaining width between the File
        // label and the Browser button.
        filePathEditText.setMaximumSize(new Dimension(Integer.MAX_VALUE, infoSubPanelComH));

        progressPanel.setMinimumSize(new Dimension(Integer.MAX_VALUE, 25));
        progressPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, 25));

        progressBar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        // 1280 is only the preferred width; the unbounded maximum lets the horizontal box fit the
        // bar to the dialog width between its two struts.
        progressBar.setPreferredSize(new Dimension(1280, 20));
    }

    // Builds a three-band BorderLayout. The north band holds the title and version, the center
    // stacks the info panel, options panel, status line and progress bar, and the south band holds
    // Flash and Cancel.
    protected void setComponentsLayout() {
        getContentPane().setLayout(new BorderLayout());

        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
        infoFirstPanel.setLayout(new BoxLayout(infoFirstPanel, BoxLayout.X_AXIS));
        infoSecondPanel.setLayout(new BoxLayout(infoSecondPanel, BoxLayout.X_AXIS));
        infoThirdPanel.setLayout(new BoxLayout(infoThirdPanel, BoxLayout.X_AXIS));
        infoFourthPanel.setLayout(new BoxLayout(infoFourthPanel, BoxLayout.X_AXIS));
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
        optionsFirstPanel.setLayout(new BoxLayout(optionsFirstPanel, BoxLayout.X_AXIS));
        optionsSecondPanel.setLayout(new BoxLayout(optionsSecondPanel, BoxLayout.X_AXIS));
        optionsThirdPanel.setLayout(new BoxLayout(optionsThirdPanel, BoxLayout.X_AXIS));
        optionsFourPanel.setLayout(new BoxLayout(optionsFourPanel, BoxLayout.X_AXIS));
        progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.X_AXIS));

        infoFirstPanel.add(Box.createHorizontalStrut(20));
        infoFirstPanel.add(ipLabel);
        infoFirstPanel.add(ipValueLabel);

        infoSecondPanel.add(Box.createHorizontalStrut(20));
        infoSecondPanel.add(currentLabel);
        infoSecondPanel.add(currentValueLabel);
        // The glue pushes the query button to the right end of the row, followed by a fixed
        // 50-pixel gap.
        infoSecondPanel.add(Box.createHorizontalGlue());
        infoSecondPanel.add(queryVerButton);
        infoSecondPanel.add(Box.createHorizontalStrut(50));

        infoThirdPanel.add(Box.createHorizontalStrut(20));
        infoThirdPanel.add(newLabel);
        infoThirdPanel.add(newValueLabel);

        infoFourthPanel.add(Box.createHorizontalStrut(20));
        infoFourthPanel.add(fileLabel);
        infoFourthPanel.add(filePathEditText);
        infoFourthPanel.add(Box.createHorizontalStrut(10));
        infoFourthPanel.add(browserButton);
        infoFourthPanel.add(Box.createHorizontalStrut(10));

        infoPanel.add(infoFirstPanel);
        infoPanel.add(infoSecondPanel);
        infoPanel.add(infoThirdPanel);
        infoPanel.add(infoFourthPanel);

        progressPanel.add(Box.createHorizontalStrut(10));
        progressPanel.add(progressBar);
        progressPanel.add(Box.createHorizontalStrut(10));

        northPanel.add(Box.createHorizontalStrut(10));
        northPanel.add(titleLabel);
        northPanel.add(Box.createHorizontalGlue());
        northPanel.add(versionLabel);
        northPanel.add(Box.createHorizontalStrut(10));

        // Leading glue right-aligns Flash and Cancel.
        southPanel.add(Box.createHorizontalGlue());
        southPanel.add(flashFwButton);
        southPanel.add(Box.createHorizontalStrut(10));
        southPanel.add(cancelButton);
        southPanel.add(Box.createHorizontalStrut(20));

        centerPanel.add(Box.createVerticalStrut(10));
        centerPanel.add(infoPanel);
        centerPanel.add(Box.createVerticalStrut(10));
        centerPanel.add(optionsPanel);
        centerPanel.add(flashMessageLabel);
        centerPanel.add(progressPanel);

        optionsFirstPanel.add(Box.createHorizontalStrut(20));
        optionsSecondPanel.add(Box.createHorizontalStrut(20));
        optionsThirdPanel.add(Box.createHorizontalStrut(20));
        optionsFourPanel.add(Box.createHorizontalStrut(20));

        optionsPanel.add(optionsFirstPanel);
        optionsPanel.add(optionsSecondPanel);
        optionsPanel.add(optionsThirdPanel);
        optionsPanel.add(optionsFourPanel);

        getContentPane().add(northPanel, BorderLayout.NORTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(southPanel, BorderLayout.SOUTH);

        // A vertical BoxLayout aligns children by their alignmentX. Giving every row
        // LEFT_ALIGNMENT keeps the rows flush at the left instead of shifted against each other.
        infoFirstPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        infoSecondPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        infoThirdPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        infoFourthPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        optionsFirstPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        optionsSecondPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        optionsThirdPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        optionsFourPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        progressPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    }

    // Each button forwards to a single handler; Flash goes to the abstract flashButtonActionEvent.
    protected void setComponentsListenser() {
        // actionEvent
        queryVerButton.addActionListener(e -> {
            queryVerButtonActionEvent(e);
        });
        browserButton.addActionListener(e -> {
            broswerButtonActionEvent(e);
        });
        flashFwButton.addActionListener(e -> {
            flashButtonActionEvent(e);
        });
        cancelButton.addActionListener(e -> {
            cancelButtonActionEvent(e);
        });
    }

    /**
     * Set specified components to enable/disable. The components includes:
     * browserButton, queryVerButton, flashFwButton, cancelButton,
     * filePathEditText.
     * @param enable whether the components other than flashFwButton are enabled.
     * @param enableFlash whether flashFwButton is enabled.
     */
    protected void setEnableComponents(boolean enable, boolean enableFlash) {
        // Flash is switched separately, so updateState can re-enable the other controls while
        // keeping Flash off.
        browserButton.setEnabled(enable);
        queryVerButton.setEnabled(enable);
        flashFwButton.setEnabled(enableFlash);
        cancelButton.setEnabled(enable);
        filePathEditText.setEnabled(enable);
        // Freezing follows only the enable flag, so setEnableComponents(true, false) still lets
        // the window close.
        freezeComponents = !enable;
    }

    /**
     * Get image version through redfish
     * @param ip target IP address.
     * @param path Image file path.
     * @return return Image Version.
     */
    protected abstract String getImageVersion(String ip, String path)
            throws Exception;

    /**
     * Get target BMC version through redfish
     * @param ip target IP address.
     * @param user username.
     * @param pwd password.
     * @return return target device version.
     */
    protected abstract String getTargetVersion(String ip, String user, String pwd);

    // Runs on the event thread when Flash is clicked. filePath is null here unless the last
    // Browser check returned a version.
    protected abstract void flashButtonActionEvent(ActionEvent e);

    // Prompts for credentials, then calls getTargetVersion on the calling thread. A null result
    // clears the current-version label and reports a failed login. If the prompt is cancelled,
    // only the stored ID and password change, both to null.
    private void queryVerButtonActionEvent(ActionEvent e) {
        if (popupLoginDialog()) {
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            this.setFlashStatus("Login ...");
            String ver = getTargetVersion(loginIP, loginID, loginPWD);
            currentValueLabel.setText(ver);
            if (ver == null)
                this.setFlashStatus("Login failed");
            else
                this.setFlashStatus("Login successfully");
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    // Lets the user pick a .bin file, drops any earlier acceptance, and validates the choice in
    // the background with getImageVersion against loginIP.
    private void broswerButtonActionEvent(ActionEvent e) {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        fileChooser.resetChoosableFileFilters();
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("(*.bin or *.BIN)", "bin"));
        // After resetChoosableFileFilters, index 0 holds the accept-all filter and index 1 the
        // .bin filter just added, so this preselects .bin. FileNameExtensionFilter compares
        // extensions case-insensitively, so .BIN also matches.
        fileChooser.setFileFilter(fileChooser.getChoosableFileFilters()[1]);

        String path;
        if (JFileChooser.APPROVE_OPTION != fileChooser.showOpenDialog(null)) {
            // Cancelling the chooser gives an empty path, which still goes through the check
            // below.
            path = "";
        } else {
            path = fileChooser.getSelectedFile().getAbsolutePath();
        }
        // A flash sees null until the check below has accepted the chosen file.
        filePath = null;
        resetFlashStatus();
        // This wait cursor is restored only by the worker's final invokeLater, which runs whether
        // the check returned a version, returned null or threw.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        this.setFlashStatus("Check firmware file...");

        /* check the firmware file on a separate thread; its result is shown on the event thread */
        Runnable runnable = () -> {
            try {
                // With no IP set, the worker only restores the cursor, leaving filePath null and
                // the status at the check message.
                if (loginIP != null) {
                    String fwFileVer = getImageVersion(loginIP, path);
                    // Results are applied on the event thread, so filePath and the labels are only
                    // written there.
                    SwingUtilities.invokeLater(() -> {
                        // A null version rejects the file: the path field and new-version label
                        // are cleared, filePath stays null, and the status text is left as it was.
                        if (fwFileVer == null) {
                            filePath = null;
                            filePathEditText.setText("");
                            newValueLabel.setText("");
                        } else {
                            filePath = path;
                            newValueLabel.setText(fwFileVer);
                            filePathEditText.setText(filePath);
                            this.setFlashStatus("Check firmware file ... Done");
                        }
                    });
                }
            } catch (Exception e1) {
                // On an exception, filePath stays null from the reset above and the exception text
                // becomes the status.
                e1.printStackTrace();
                SwingUtilities.invokeLater(() -> this.setFlashStatus(e1.toString()));
            }
            SwingUtilities.invokeLater(() -> setCursor(new Cursor(Cursor.DEFAULT_CURSOR)));
        };
        // Each Browser click starts a new thread.
        new Thread(runnable).start();
    }

    private void cancelButtonActionEvent(ActionEvent e) {
        // Closes without checking freezeComponents, but Cancel is itself disabled whenever the
        // components are frozen.
        this.dispose();
    }

    // Shows a modal, always-on-top OK/Cancel prompt with ID and password fields. It returns true
    // and stores both values only when OK was pressed.
    private boolean popupLoginDialog() {
        Object[] message = new Object[3];

        JPanel p1 = new JPanel();
        p1.setLayout(new GridLayout(1, 2));
        p1.add(new JLabel(L.t("flash.Login_ID")));
        p1.add(usernameTextField);

        JPanel p2 = new JPanel();
        p2.setLayout(new GridLayout(1, 2));
        p2.add(new JLabel(L.t("flash.Password")));
        p2.add(passwordTextField);

        JPanel p3 = new JPanel();
        p3.setLayout(new GridLayout(1, 1));
        p3.setMinimumSize(new Dimension(150, 30));
        p3.setPreferredSize(new Dimension(150, 30));
        p3.add(new JLabel("* " + L.t("main.Administrator_level_is_required")));

        message[0] = p1;
        message[1] = p2;
        message[2] = p3;

        // Overriding selectInitialValue puts the first focus in the ID field instead of on a
        // button.
        JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
            @Override
            public void selectInitialValue() {
                usernameTextField.requestFocusInWindow();
            }
        };
        JDialog dialog = pane.createDialog(null, L.t("flash.Please_input_ID_and_Password"));
        dialog.setAlwaysOnTop(true);
        // setVisible blocks until the modal dialog closes, so getValue below already holds the
        // user's choice.
        dialog.setVisible(true);
        dialog.dispose();
        Object selectedValue = pane.getValue();

        // getValue is null when the dialog was closed without a button, and 0 (OK_OPTION) when OK
        // was pressed; any other value counts as cancel.
        if ((selectedValue == null) || ((Integer) selectedValue != 0)) {
            loginID = null;
            loginPWD = null;
            return false;
        } else {
            /* Update the login ID/PW upon clicking OK*/
            loginID = (usernameTextField == null) ? null : usernameTextField.getText();
            // getPassword returns a char array, which is turned into a String for the abstract
            // lookups.
            loginPWD = new String(passwordTextField.getPassword());
            return true;
        }
    }

    // One-flag form used by updateState: Flash follows the other controls.
    private void setEnableComponents(boolean enable) {
        setEnableComponents(enable, enable);
    }

    private void setFlashStatus(String status) {
        flashMessageLabel.setText(status);
    }

    private void resetFlashStatus() {
        flashMessageLabel.setText("");
    }

    // Acts only on a change of state, so repeating the same flag has no effect; stopping also
    // restores full opacity.
    private void setFlashStatusBreathe(boolean start) {
        // Stop or start the breathing animation of the status message.
        if (!start && breatheTimer.isRunning()) {
            breatheTimer.stop();
            flashMessageLabel.resetAlpha();
        } else if (start && !breatheTimer.isRunning()) {
            breatheTimer.start();
        }
    }

    /**
     * Updates the component based on different update message.
     *
     * @param msg Text input from update message
     */
    private void animationHandler(String msg) {
        // Only these exact strings start the breathing fade; any other text, even a slightly
        // different spelling, stops it.
        switch (msg) {
            case "Uploading file......" :
            case "Resetting BMC" :
            case "Wait for Power on ..." :
            case "Wait for Power off ..." :
                setFlashStatusBreathe(true);
                break;
            default :
                setFlashStatusBreathe(false);
        }
    }

    // The stored IP also enables the file check in the Browser handler, which does nothing until
    // an IP has been set here.
    public void setLoginIP(String ip) {
        loginIP = ip;
        ipValueLabel.setText(ip);
    }

    /**
     * Updates the state of the component based on the provided state code
     * {@code st}.
     *
     * @param st the state code.
     */
    @Override
    public void updateState(int st) {
        // Worked example: sending 1 and later 0 first disables and freezes the controls, so the
        // window cannot be closed, then restores them. Code 2 reruns the login and version query,
        // 3 asks for a firmware file, and 4 and 5 show a notice and leave only Flash disabled.
        switch (st) {
            case 0 :
                setEnableComponents(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                break;

            case 1 :
                setEnableComponents(false);
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                break;

            case 2 :
                queryVerButtonActionEvent(null);
                setEnableComponents(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                break;

            case 3 :
                // The message dialog is modal, so the controls are re-enabled only after it is
                // dismissed.
                JOptionPane.showMessageDialog(this, L.t("flash.Please_select_firmware"));
                setEnableComponents(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                break;

            case 4 :
                JOptionPane.showMessageDialog(this, "BMC IP is unavailable currently. Please check after 2 minutes later");
                setEnableComponents(true, false);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                break;

            case 5 :
                JOptionPane.showMessageDialog(this,
                        "BMC IP is unavailable currently. Please check after 2 minutes later\n"
                                + "RoT devices will perform system backup, may need up to 8 minutes to recover.");
                setEnableComponents(true, false);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                break;

            default : // No action required
        }
    }

    /**
     * Updates the message to 'msg' and calls animationHandler(msg).
     *
     * @param msg the message in plain text format
     */
    @Override
    public void updateMessage(String msg) {
        flashMessageLabel.setText(msg);
        animationHandler(msg);
    }

    /**
     * Updates the progress bar to 'progress'.
     *
     * @param progress the value of the progress bar
     */
    @Override
    public void updateProgress(int progress) {
        // The bar is enabled and shows its percentage text only for progress above zero; the flags
        // are touched only when that changes.
        boolean isEnabled = progressBar.isEnabled();
        boolean isEnabledNew = (progress > 0);
        if (isEnabled != isEnabledNew) {
            progressBar.setEnabled(isEnabledNew);
            progressBar.setStringPainted(isEnabledNew);
        }
        // Example: 35 enables the bar and paints 35%, while a later 0 or negative value disables
        // it and hides the text. The default model keeps the value between 0 and 100.
        progressBar.setValue(progress);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // closing is only allowed while the components are not frozen.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {

            // super runs the dialog's default close handling, and setVisible(false) then hides the
            // dialog as well.
            if (!freezeComponents) {
                super.processWindowEvent(e);
                setVisible(false);
            }
        } else {
            super.processWindowEvent(e);
        }
    }

    /**
     * A <code>FadeLabel</code> component fades in and out the
     * original image directly on the <code>repaint()</code> method
     */
    private class FadeLabel extends JLabel {
        /**
         * The field default is 0.0f, so the constructor's setAlpha(1.0f) counts as a change and
         * fires.
         */
        private float alpha;
        /**
         * A 100x30 ARGB image that fixes the label's preferred size and is drawn centred beneath
         * the text.
         */
        private BufferedImage background;

        /**
         * Constructs a <code>FadeLabel</code>
         */
        public FadeLabel() {
            // If creating the image fails, background stays null and the label falls back to
            // JLabel's own sizing and painting.
            try {
                background = new BufferedImage(100, 30, BufferedImage.TYPE_INT_ARGB);
            } catch (Exception e) {
            }
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setAlpha(1.0f);
        }

        /**
         * Set the alpha (transparency) for the <code>FadeLabel</code>
         *
         * @param value Full transparency is <code>0.0f</code> and fully opaque
         * is <code>1.0f</code>
         */
        public void setAlpha(float value) {
            // Equal values are ignored, so a tick that leaves alpha unchanged fires no property
            // change and no repaint.
            if (this.alpha != value) {
                float old = this.alpha;
                this.alpha = value;
                firePropertyChange("alpha", old, this.alpha);
                repaint();
            }
        }

        /**
         * Set the alpha value to be fully opaque
         */
        public void resetAlpha() {
            setAlpha(1.0f);
        }

        /**
         * Get the current alpha setting used by the <code>FadeLabel</code>
         *
         * @return The current alpha
         */
        public float getAlpha() {
            return this.alpha;
        }

        /**
         * While the image exists, the preferred size is 100x30 whatever the text is.
         */
        @Override
        public Dimension getPreferredSize() {
            return background == null ? super.getPreferredSize()
                    : new Dimension(background.getWidth(), background.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            // Paints through a copy of the Graphics, so the alpha composite covers both background
            // and text without changing the caller's Graphics.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
            super.paint(g2d);
            g2d.dispose();
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (background != null) {
                // Example: in a 200x40 label the 100x30 image is drawn at x = (200 - 100) / 2 = 50
                // and y = (40 - 30) / 2 = 5.
                int x = (getWidth() - background.getWidth()) / 2;
                int y = (getHeight() - background.getHeight()) / 2;
                g.drawImage(background, x, y, this);
            }
            super.paintComponent(g);
        }
    }

}
