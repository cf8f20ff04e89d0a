/*
 * Drives the event-log panel of the main window through its own buttons, fields and dialogs, one
 * test per job, against a BMC that Gui.startBmc starts afresh before each test. Every touch of a
 * component goes through Gui.edt or Gui.later so that it runs on the event thread, and Gui.waitFor
 * polls until a background load, refresh or dialog has finished. Before each test the health log
 * with All selected is shown again, so every test starts from the same view. Helpers set a range,
 * press Get and read the table back, and the tests compare the result with the BMC's configured
 * events.
 */
package EvriVex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 8 of the event-log panel, in the main window, against a fresh stand-in BMC each. */
class EventPanelTest {
    /**
     * The window is created only once, so this same panel serves every test and its state carries
     * over unless start() resets it.
     */
    private AbstractEventPanel panel;

    @BeforeEach
    void start() throws Exception {
        // A new BMC on new ports is started each time, but the main window only on the first call.
        Gui.startBmc();
        panel = Gui.panel();
        panel.healthInfo = null;
        // Health then All puts the panel back in a known view, whatever the previous test left
        // selected.
        showHealth();
    }

    private void click(AbstractButton button) throws Exception {
        // edt waits for the click, so its direct effects on the event thread are done before the
        // test goes on.
        Gui.edt(() -> {
            button.doClick();
            return null;
        });
    }

    private void showHealth() throws Exception {
        click(panel.jHELTypeRadioButton);
        click(panel.jAllRadioButton);
    }

    private void showMaintenance() throws Exception {
        click(panel.jMELTypeRadioButton);
        click(panel.jAllRadioButton);
    }

    private void range(String from, String to) throws Exception {
        Gui.edt(() -> {
            // From is chosen first, and both fields are filled in the same event-thread task.
            panel.jFromRadioButton.doClick();
            panel.jEventRangeBeginTextField.setText(from);
            panel.jEventRangeEndTextField.setText(to);
            return null;
        });
    }

    private void last(String count) throws Exception {
        Gui.edt(() -> {
            panel.jLastRadioButton.doClick();
            panel.jEventRangeLastTextField.setText(count);
            return null;
        });
    }

    private void clickGet() throws Exception {
        // The click goes through invokeLater because a warning may open modally inside it and
        // would block a waiting test thread; a disabled Get shows the load has begun.
        Gui.later(panel.jGetHELButton::doClick);
        Gui.waitFor("the load to start", () -> !panel.jGetHELButton.isEnabled());
    }

    private void waitForLoad() throws Exception {
        // A load has ended once Get is enabled again and the progress window is hidden.
        Gui.waitFor("the load to end", () -> panel.jGetHELButton.isEnabled() && !panel.sWindow.isVisible());
    }

    /** Gets the events and waits until the table holds them; gives the first column. */
    private List<String> get() throws Exception {
        // Kept so that the wait below can tell a newly set model from the old one.
        TableModel before = Gui.edt(panel.jEventTableTable::getModel);
        clickGet();
        waitForLoad();
        // Shown: the table has grown to its rows, as it does on the model's change event.
        Gui.waitFor("new rows shown", () -> panel.jEventTableTable.getModel() != before
                && panel.jEventTableTable.getRowCount() > 0 && panel.jEventTableTable.getHeight()
                == panel.jEventTableTable.getRowCount() * panel.jEventTableTable.getRowHeight());
        // Column 0 holds the event number as text, so a full health log reads 1 to 7.
        List<String> numbers = new ArrayList<>();
        for (int row = 0; row < panel.jEventTableTable.getRowCount(); row++) {
            numbers.add((String) panel.jEventTableTable.getValueAt(row, 0));
        }
        return numbers;
    }

    private Object[] row(int row) {
        // Cells are read through the table, so they come in the view's column order.
        Object[] cells = new Object[panel.jEventTableTable.getColumnCount()];
        for (int column = 0; column < cells.length; column++) {
            cells[column] = panel.jEventTableTable.getValueAt(row, column);
        }
        return cells;
    }

    private void refresh() throws Exception {
        Gui.edt(() -> {
            // Emptying the status bar first lets the wait below tell this refresh's message from
            // an earlier identical one.
            panel.bottomToolbarMessage.setText("");
            panel.jRefreshButton.doClick();
            return null;
        });
        // The status bar is the last thing a refresh sets.
        Gui.waitFor("the information", () -> "Event log information refreshed.".equals(panel.bottomToolbarMessage.getText()));
    }

    /** Types text into the device timestamp field and presses the key there. */
    private void typeTime(String text, int key) throws Exception {
        JTextField field = panel.jTextFieldHelTime;
        java.awt.Point at = Gui.edt(field::getLocationOnScreen);
        // A real mouse click gives the field focus as a user's click would; the panel's handling
        // of focus is part of what these tests check.
        java.awt.Robot robot = new java.awt.Robot();
        robot.mouseMove(at.x + 20, at.y + field.getHeight() / 2);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        Gui.waitFor("the timestamp field's focus", field::isFocusOwner);
        Gui.later(() -> {
            field.setText(text);
            // The text is set in the same task just before a raw KEY_PRESSED with the given key
            // code, so the field's key handling sees the new text.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
                    KeyEvent.CHAR_UNDEFINED));
        });
    }

    @Test
    void refreshShowsTheSelInformation() throws Exception {
        refresh();
        // Expected values come from the BMC's configured event log: version 1.5, 7 entries and
        // 16272 free bytes.
        assertEquals("1.5", panel.jHELVersionValueLabel.getText());
        assertEquals("7", panel.jTotalEntriesValueLabel.getText());
        assertEquals("16272 bytes", panel.jFreeSpaceValueLabel.getText());
        assertEquals("2026/11/06 08:00:00", panel.jRecentEntryAddedValueLabel.getText());
        assertEquals("Unspecified", panel.jRecentEntryErasedValueLabel.getText());
        // Only the form is checked, date, time and weekday such as 2030/01/02 03:04:05 Wed,
        // because the device clock keeps running.
        assertTrue(panel.jTextFieldHelTime.getText().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+"));
    }

    @Test
    void healthEventsLoadAllARangeAndTheLast() throws Exception {
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), get());
        Object[] first = row(0);
        assertTrue(((String) first[1]).startsWith("2026/11/01 08:00:00 "));
        assertEquals("Temperature", first[2]);
        assertEquals("CPU Temp", first[3]);
        assertEquals("Upper Critical - going high - Asserted", first[4]);
        assertEquals("Upper Critical - going high - Deasserted", row(1)[4]);
        assertEquals("PS1 Status", row(3)[3]);
        assertEquals("OEM Reserved -123", row(5)[3]);

        // From 2 to 4 includes both ends, so three rows come back.
        range("2", "4");
        assertEquals(List.of("2", "3", "4"), get());
        assertEquals("FAN1", row(1)[3]);
        // Last 2 of the 7 entries gives the two newest, 6 and 7.
        last("2");
        assertEquals(List.of("6", "7"), get());
    }

    @Test
    void maintenanceEventsLoadAllARangeAndTheLast() throws Exception {
        showMaintenance();
        assertEquals(List.of("1", "2", "3", "4"), get());
        // Maintenance rows have six columns: number, time, interface, user, address and message.
        assertArrayEquals(new Object[] { "1", "2026/11/01 08:00:00", "Redfish", "ADMIN", "127.0.0.1",
            "BMC firmware update started" }, row(0));
        range("2", "3");
        assertEquals(List.of("2", "3"), get());
        assertEquals("Network settings changed", row(0)[5]);
        last("1");
        assertEquals(List.of("4"), get());
    }

    @Test
    void eachEventTypeKeepsItsRangeAndTable() throws Exception {
        range("2", "3");
        assertEquals(List.of("2", "3"), get());
        showMaintenance();
        range("5", "6");
        last("1");
        // In the maintenance view the information panel is hidden and Refresh is disabled.
        assertFalse(panel.jTopPanelCentral.isVisible());
        assertFalse(panel.jRefreshButton.isEnabled());
        assertEquals(6, panel.jEventTableTable.getColumnCount());

        click(panel.jHELTypeRadioButton);
        assertTrue(panel.jFromRadioButton.isSelected());
        assertEquals("2", panel.jEventRangeBeginTextField.getText());
        assertEquals("3", panel.jEventRangeEndTextField.getText());
        // The health table still holds the rows loaded before the switch, starting at event 2.
        assertEquals("2", panel.jEventTableTable.getValueAt(0, 0));
        assertTrue(panel.jTopPanelCentral.isVisible());

        click(panel.jMELTypeRadioButton);
        assertTrue(panel.jLastRadioButton.isSelected());
        assertEquals("1", panel.jEventRangeLastTextField.getText());
        // The begin value 5 typed before choosing Last is kept as well.
        assertEquals("5", panel.jEventRangeBeginTextField.getText());
    }

    @Test
    void savesTheShownEventsAsCsvWithBomOrAsText(@TempDir Path dir) throws Exception {
        get();
        Path csv = dir.resolve("events.csv");
        Gui.later(panel.jSaveButton::doClick);
        // Index 2 is taken as CSV and index 1 as text, as the files checked below show; the name
        // is given without an extension, and saving adds it.
        Gui.choose(dir.resolve("events").toString(), 2);
        Gui.answer("completed", 0);
        byte[] bytes = Files.readAllBytes(csv);
        // EF BB BF is the UTF-8 byte order mark, so reading as UTF-8 leaves U+FEFF at the start of
        // the header.
        assertArrayEquals(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, java.util.Arrays.copyOf(bytes, 3));
        List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
        assertEquals("\uFEFFEvent,Time Stamp,Type,Sensor,Event Type", lines.get(0));
        // One header line plus the seven health events, each value in double quotes.
        assertEquals(8, lines.size());
        assertTrue(lines.get(1).startsWith("\"1\",\"2026/11/01 08:00:00 "));
        assertTrue(lines.get(1).endsWith("\",\"Temperature\",\"CPU Temp\",\"Upper Critical - going high - Asserted\""));

        // The same name again asks first; No keeps the file.
        Files.writeString(csv, "kept");
        Gui.later(panel.jSaveButton::doClick);
        Gui.choose(csv.toString(), 2);
        Gui.answer("overwrite", 1);
        // After No nothing appears that could be waited for, so a short sleep gives any write time
        // to land before the check.
        Thread.sleep(300);
        assertEquals("kept", Files.readString(csv));

        Gui.later(panel.jSaveButton::doClick);
        Gui.choose(dir.resolve("events").toString(), 1);
        Gui.answer("completed", 0);
        // The text export starts directly with the header, without a byte order mark.
        assertTrue(Files.readString(dir.resolve("events.txt")).startsWith("Event,Time Stamp,"));
        Gui.waitFor("the status bar", () -> "Event log export done.".equals(panel.bottomToolbarMessage.getText()));
    }

    @Test
    void deleteEmptiesTheShownLogAfterYes() throws Exception {
        get();
        Gui.later(panel.jDeleteButton::doClick);
        Gui.answer("delete all event logs", 0);
        // A total of 0 shows the deletion has been applied; the health table keeps its five
        // columns with no rows.
        Gui.waitFor("the cleared information", () -> "0".equals(panel.jTotalEntriesValueLabel.getText()));
        assertEquals(0, panel.jEventTableTable.getRowCount());
        assertEquals(5, panel.jEventTableTable.getColumnCount());

        showMaintenance();
        get();
        Gui.later(panel.jDeleteButton::doClick);
        Gui.answer("delete all event logs", 0);
        // The maintenance view has no information panel, so the emptied table is what is awaited.
        Gui.waitFor("the emptied table", () -> panel.jEventTableTable.getRowCount() == 0);
        // Get on an empty log warns instead of loading, and the wait then sees Get enabled again.
        clickGet();
        Gui.answer("The maintenance event log is empty.", 0);
        waitForLoad();
    }

    @Test
    void setsTheDeviceTimeFromTheTimestampField() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss EEE");
        // Formatted in GMT with the weekday, the form the field expects.
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        String time = format.format(new Date(1893553445000L)); // 2030/01/02 03:04:05
        typeTime(time, KeyEvent.VK_ENTER);
        // Enter applies the time and moves focus off the field.
        Gui.waitFor("focus to move on", () -> !panel.jTextFieldHelTime.isFocusOwner());
        // The field shows the device time read back after the write.
        Gui.waitFor("the time set", () -> panel.jTextFieldHelTime.getText().startsWith("2030/01/02 03:0"));
        refresh();
        // Comparing only up to 03:0 leaves the device clock a few minutes to run on from 03:04:05.
        Gui.waitFor("the time refreshed", () -> panel.jTextFieldHelTime.getText().startsWith("2030/01/02 03:0"));

        // Escape drops an edit and shows the device time again.
        typeTime("not a time", KeyEvent.VK_ESCAPE);
        Gui.waitFor("the device time", () -> panel.jTextFieldHelTime.getText().startsWith("2030/01/02 03:0"));
    }

    @Test
    void invalidTimesWarnAndAreNotSet() throws Exception {
        refresh();
        // The year the device reports before the attempts; each rejected entry must leave the
        // field showing it.
        String device = panel.jTextFieldHelTime.getText().substring(0, 4);
        // A time without its weekday passes the range check but can't be parsed for the device.
        String[][] entries = { { "2030/13/02 03:04:05 Wed", "The date and time are invalid" },
            { "2004/01/02 03:04:05 Fri", "The date and time are invalid" }, { "2030/01/02 03:04:05", "format is invalid" } };
        for (String[] entry : entries) {
            typeTime(entry[0], KeyEvent.VK_ENTER);
            // Month 13 and the year 2004 both fail the date check; the entry without a weekday
            // fails as a format error.
            Gui.answer(entry[1], 0);
            // The field is read back from the device, which still has its own time.
            Gui.waitFor("the device time", () -> panel.jTextFieldHelTime.getText().startsWith(device));
        }
    }

    @Test
    void loadingShowsTheProgressWindowAndTheCommandsProgress() throws Exception {
        List<String> status = new ArrayList<>();
        List<String> window = new ArrayList<>();
        // find goes depth first, so the first label found is the progress window's first line.
        JLabel firstLine = Gui.find(panel.sWindow, JLabel.class, label -> true);
        panel.bottomToolbarMessage.addPropertyChangeListener("text", e -> status.add((String) e.getNewValue()));
        firstLine.addPropertyChangeListener("text", e -> window.add((String) e.getNewValue()));
        // A one-element array, so the listener can set it from inside the anonymous class.
        boolean[] shown = new boolean[1];
        panel.sWindow.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                shown[0] = true;
            }
        });
        get();
        assertTrue(shown[0]);
        assertTrue(window.contains("Loading health event log ..."), window.toString());
        assertTrue(window.contains("Finished"), window.toString());
        // The health load reads the 5 SDRs as well as the 7 SEL entries and reports each on the
        // status bar.
        assertTrue(status.contains("Reading SDR 1 of 5"), status.toString());
        assertTrue(status.contains("Reading SEL entry 7 of 7"), status.toString());

        showMaintenance();
        get();
        assertTrue(status.contains("Reading MEL entry 4 of 4"), status.toString());
    }

    @Test
    void rangeMistakesWarnAndLoadNothing() throws Exception {
        get();
        TableModel loaded = panel.jEventTableTable.getModel();
        // Each row holds begin, end (empty means Last, with the first value as the count) and the
        // warning expected: end before begin, end past the 7 entries, an empty begin that fails
        // number parsing, last 0 and last 8 of 7.
        String[][] mistakes = { { "4", "2", "The input data is invalid." }, { "5", "9", "out of range" },
            { "", "3", "For input string" }, { "0", "", "The input data is invalid." },
            { "8", "", "out of range" } };
        for (String[] mistake : mistakes) {
            if (mistake[1].isEmpty()) {
                last(mistake[0]);
            } else {
                range(mistake[0], mistake[1]);
            }
            clickGet();
            Gui.answer(mistake[2], 0);
            waitForLoad();
            // The same model object shows that no load took place.
            assertSame(loaded, panel.jEventTableTable.getModel(), mistake[2]);
        }
        // Typing what isn't a number warns at once and puts the last value back.
        Gui.later(() -> {
            try {
                // Inserting x at offset 1 turns 8 into 8x; the field warns and puts back 8.
                panel.jEventRangeLastTextField.getDocument().insertString(1, "x", null);
            } catch (javax.swing.text.BadLocationException e) {
                throw new IllegalStateException(e);
            }
        });
        Gui.answer("The input data is invalid.", 0);
        Gui.waitFor("the last value", () -> "8".equals(panel.jEventRangeLastTextField.getText()));

        showMaintenance();
        // The maintenance log has 4 entries, so 5 is out of range; the table keeps its six
        // maintenance columns.
        range("1", "5");
        clickGet();
        Gui.answer("out of range", 0);
        waitForLoad();
        assertEquals(6, panel.jEventTableTable.getColumnCount());
    }
}
