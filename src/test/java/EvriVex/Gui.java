package EvriVex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import standin.StandInBmc;

/** Starts the program as a user would against a fresh stand-in BMC, and answers its dialogs. */
final class Gui {
    private Gui() {
    }

    /** A new stand-in BMC on free ports, with the settings changed as given; the program uses it. */
    static void startBmc(String... settings) throws Exception {
        Properties properties = new Properties();
        try (FileReader reader = new FileReader("stubs/bmc.properties")) {
            properties.load(reader);
        }
        try (DatagramSocket udp = new DatagramSocket(); ServerSocket tcp = new ServerSocket(0)) {
            properties.setProperty("ipmi.port", "" + udp.getLocalPort());
            properties.setProperty("redfish.port", "" + tcp.getLocalPort());
        }
        properties.setProperty("reset.seconds", "2");
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        new StandInBmc(properties).start();
        System.setProperty("ipmi.port", properties.getProperty("ipmi.port"));
        System.setProperty("redfish.port", properties.getProperty("redfish.port"));
        if (EvriVex_2.getInstance() == null) {
            EvriVex_2.main(new String[] { "127.0.0.1", "ADMIN", "ADMIN" });
        }
    }

    static AbstractEventPanel panel() {
        return EvriVex_2.getInstance().eventPanel;
    }

    /** Runs on the event thread and waits for it. */
    static <T> T edt(Callable<T> call) throws Exception {
        List<T> result = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get(0);
    }

    static void later(Runnable run) {
        SwingUtilities.invokeLater(run);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!edt(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Component> T showing(Class<T> type, Predicate<T> test) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                T found = type.isInstance(window) && test.test(type.cast(window)) ? type.cast(window)
                        : find(window, type, c -> laidOut(c) && test.test(c));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Showing, and on the screen: the dialog keeps components that its layout no longer places. */
    static boolean laidOut(Component component) {
        for (Component c = component; !(c instanceof Window); c = c.getParent()) {
            if (!c.isShowing() || c.getWidth() <= 0) {
                return false;
            }
        }
        return true;
    }

    static String text(JOptionPane pane) {
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(pane);
        return dialog.getTitle() + ": " + pane.getMessage();
    }

    /** Waits for the option pane whose title or message contains text. */
    static JOptionPane pane(String text) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor("a dialog with " + text, () -> (pane[0] = showing(JOptionPane.class, p -> text(p).contains(text))) != null);
        return pane[0];
    }

    /** Presses the button with that value (0 is OK or Yes, 1 is No). */
    static void answer(String text, int value) throws Exception {
        JOptionPane pane = pane(text);
        // A modal dialog that a background thread shows misses a close that comes before its wait
        // has begun, and that thread then waits for ever: answer only once the dialog waits.
        Field wait = Dialog.class.getDeclaredField("secondaryLoop");
        wait.setAccessible(true);
        waitFor("the dialog's wait", () -> wait.get(SwingUtilities.getWindowAncestor(pane)) != null);
        later(() -> pane.setValue(value));
        waitFor("the dialog to close", () -> !pane.isShowing());
    }

    /** Chooses file in the file dialog that is showing, as the filter with that index. */
    static void choose(String file, int filter) throws Exception {
        JFileChooser[] chooser = new JFileChooser[1];
        waitFor("the file dialog", () -> (chooser[0] = showing(JFileChooser.class, c -> true)) != null);
        later(() -> {
            chooser[0].setFileFilter(chooser[0].getChoosableFileFilters()[filter]);
            chooser[0].setSelectedFile(new java.io.File(file));
            chooser[0].approveSelection();
        });
    }
}
