/*
 * Opens the firmware dialog from the main window's Firmware menu before each test and tests login,
 * image checks, flashing and closing against a freshly started BMC. Every text shown on the
 * dialog's status label, found as the label that reads Ready, is recorded in messages, so tests
 * check the order of statuses rather than timing. Components are looked up by class and text, only
 * among those laid out on screen, because the dialog keeps components that are no longer placed.
 * Each test disposes the dialog afterwards.
 */
package EvriVex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9 to 12 of the firmware dialog, opened from the main window's menu. */
class FirmwareDialogTest {
    /**
     * Absolute paths, so the file field shows exactly the path the test compares.
     */
    private static final String X12_IMAGE = new File("stubs/images/X12_1.02.03.bin").getAbsolutePath();
    private static final String H12_IMAGE = new File("stubs/images/H12RoT_2.00.01.bin").getAbsolutePath();

    private FlashFirmwareRedFishView view;
    /** Every text the dialog's status line showed. */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void open() throws Exception {
        Gui.startBmc();
        // Menu 0, item 0 is the flash entry; it is clicked with invokeLater so the test thread
        // does not wait on the dialog.
        Gui.later(EvriVex_2.getInstance().getJMenuBar().getMenu(0).getItem(0)::doClick);
        Gui.waitFor("the firmware dialog", () -> Gui.showing(FlashFirmwareRedFishView.class, v -> true) != null);
        view = Gui.showing(FlashFirmwareRedFishView.class, v -> true);
        // The listener is added before any action, so the first status after Ready is recorded
        // too.
        Gui.edt(() -> component(JLabel.class, l -> "Ready".equals(l.getText())))
                .addPropertyChangeListener("text", e -> messages.add((String) e.getNewValue()));
    }

    @AfterEach
    void close() throws Exception {
        Gui.edt(() -> {
            view.dispose();
            return null;
        });
    }

    private <T extends Component> T component(Class<T> type, Predicate<T> test) {
        return Gui.find(view, type, c -> Gui.laidOut(c) && test.test(c));
    }

    private AbstractButton button(String text) {
        return component(JButton.class, b -> text.equals(b.getText()));
    }

    private void waitForMessage(String message) throws Exception {
        Gui.waitFor(message, () -> messages.contains(message));
    }

    private void login(String user, String password) throws Exception {
        // The login button carries no text, so it is found as the button with an empty label.
        Gui.later(button("")::doClick);
        JOptionPane pane = Gui.pane("Please input ID and Password");
        Gui.edt(() -> {
            Gui.find(pane, JTextField.class, f -> !(f instanceof JPasswordField)).setText(user);
            Gui.find(pane, JPasswordField.class, f -> true).setText(password);
            // Setting the value to OK closes the input pane as pressing OK would.
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        // Waiting for either outcome lets failed logins return as well.
        Gui.waitFor("the login", () -> messages.contains("Login successfully") || messages.contains("Login failed"));
    }

    private void browse(String image) throws Exception {
        Gui.later(button("Browser")::doClick);
        Gui.choose(image, 1);
    }

    private boolean shows(String text) {
        return component(JLabel.class, l -> text.equals(l.getText())) != null;
    }

    @Test
    void queriesTheBmcFirmwareVersion() throws Exception {
        // The dialog shows the main window's address; after login it shows the BMC's firmware
        // version, 1.01.00.
        assertTrue(shows("127.0.0.1"));
        login("ADMIN", "ADMIN");
        assertEquals("Login successfully", messages.get(messages.size() - 1));
        assertTrue(shows("1.01.00"));
    }

    @Test
    void refusedOrEmptyCredentialsFailTheLogin() throws Exception {
        login("ADMIN", "wrong");
        assertEquals(List.of("Login ...", "Login failed"), messages);
        messages.clear();
        login("", "ADMIN");
        // An empty user name or password adds its own message between the start and the failure.
        assertEquals(List.of("Login ...", "Username cannot be empty", "Login failed"), messages);
        messages.clear();
        login("ADMIN", "");
        assertEquals(List.of("Login ...", "Password cannot be empty", "Login failed"), messages);
    }

    @Test
    void browsingAnImageShowsItsVersion() throws Exception {
        browse(X12_IMAGE);
        waitForMessage("Check firmware file ... Done");
        assertTrue(shows("1.02.03"));
        // The first text field is the file path.
        assertEquals(X12_IMAGE, component(JTextField.class, f -> true).getText());
    }

    @Test
    void anImageForAnotherBoardOrAnUnknownBmcIsRefused() throws Exception {
        browse(X12_IMAGE);
        waitForMessage("Check firmware file ... Done");
        // A second image that does not fit replaces the first check: the path is cleared and the
        // earlier version is no longer shown.
        browse(H12_IMAGE);
        waitForMessage("The file is not a firmware image for this BMC (X12)");
        Gui.waitFor("the cleared file", () -> component(JTextField.class, f -> true).getText().isEmpty());
        assertFalse(shows("1.02.03"));

        // With another GUID the BMC no longer matches, so even the X12 image is refused.
        Gui.startBmc("guid", "4D2A7C3E91B04F6A8E2D5C7B1A09F300");
        browse(X12_IMAGE);
        waitForMessage("Target BMC type error");
        Gui.waitFor("the cleared file", () -> component(JTextField.class, f -> true).getText().isEmpty());
    }

    @Test
    void flashUploadsTheImageAndWaitsForTheBmc() throws Exception {
        login("ADMIN", "ADMIN");
        browse(X12_IMAGE);
        waitForMessage("Check firmware file ... Done");
        List<Integer> progress = new ArrayList<>();
        JProgressBar bar = component(JProgressBar.class, b -> true);
        bar.addChangeListener(e -> progress.add(bar.getValue()));
        Gui.edt(() -> {
            // Each click toggles its option; the printed request below shows PreserveSdr false and
            // BackupBMC true.
            component(AbstractButton.class, b -> "preserve SDR".equals(b.getText())).doClick();
            component(AbstractButton.class, b -> "Backup image".equals(b.getText())).doClick();
            return null;
        });
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The request is printed to System.out, captured here and restored in finally even if a
        // wait fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Gui.later(button("Flash")::doClick);
            // Confirming the RoT backup notice lets the flash go on.
            Gui.answer("RoT devices will perform system backup", JOptionPane.OK_OPTION);
            waitForMessage("Device is ready now.");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("\"PreserveCfg\": true,\"PreserveSdr\": false,"
                + "\"PreserveSsl\": true,\"BackupBMC\": true"), printed.toString());
        List<String> order = List.of("Uploading file......", "Resetting BMC", "Wait for Power off ...",
                "Wait for Power on ...", "Device is ready now.");
        // Only the five milestone messages are kept, each once, and they must appear in this
        // order.
        assertEquals(order, messages.stream().filter(order::contains).distinct().toList());
        assertTrue(progress.contains(100), progress.toString());
        // Cancel is enabled again once flashing has finished.
        Gui.waitFor("the enabled dialog", () -> button("Cancel").isEnabled());

        messages.clear();
        login("ADMIN", "ADMIN");
        // A new login reads the flashed version 1.02.03 back from the BMC.
        assertTrue(shows("1.02.03"));
    }

    @Test
    void flashAsksForTheLoginAndTheFileFirst() throws Exception {
        Gui.later(button("Flash")::doClick);
        // Flash without a login first asks for one; cancelling stops there.
        Gui.answer("Please input ID and Password", JOptionPane.CANCEL_OPTION);
        login("ADMIN", "ADMIN");
        Gui.later(button("Flash")::doClick);
        // With a login but no file, Flash asks for a file, and nothing is uploaded.
        Gui.answer("Please select a firmware image file first.", JOptionPane.OK_OPTION);
        assertFalse(messages.contains("Uploading file......"));
    }

    @Test
    void cancelClosesButNotWhileFlashing() throws Exception {
        Gui.edt(() -> {
            // With state 1, as during a flash, a window-closing event leaves the dialog open.
            view.updateState(1);
            view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        assertTrue(view.isShowing());
        Gui.edt(() -> {
            // Back at state 0, Cancel closes the dialog, and the main window keeps its menu.
            view.updateState(0);
            button("Cancel").doClick();
            return null;
        });
        assertFalse(view.isShowing());
        assertNotNull(EvriVex_2.getInstance().getJMenuBar());
    }
}
