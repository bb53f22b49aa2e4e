/*
 * Writes this month's log file, opens the event window, and checks that its table lists the log
 * newest first. It then clears the log through the confirm dialog and refreshes from a log whose
 * last line has no time. Finally it paints the table and closes the window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The event log started alone (Function > Log opens the same window), in target/scratch. */
public class UPSEventTest {
  @Test
  public void logShowsTheMonthNewestFirstAndClears() throws Exception {
    // Date.toString begins "EEE MMM dd", so element 1 is the current month's abbreviation, for
    // example JLog/Dec.log.
    final String log = "JLog/" + new Date().toString().split(" ")[1] + ".log";
    DisplayTest.write(log, "UPSMON_Start\tSat_Dec_12_10:00:00_UTC_2026\nPower_Failure\tSat_Dec_12_10:05:00_UTC_2026\n");
    UPSEvent.main(new String[0]);
    assertEquals(2, UPSEvent.t.getRowCount());
    // Row 0 holds the later line, numbered 1, with its underscores shown as spaces.
    assertEquals("1 Power Failure Sat Dec 12 10:05:00 UTC 2026", UPSEvent.t.getValueAt(0, 0) + " " + UPSEvent.t.getValueAt(0, 1) + " " + UPSEvent.t.getValueAt(0, 2));
    assertEquals("UPSMON Start", UPSEvent.t.getValueAt(1, 1));

    // The click opens a modal dialog, so it is queued with invokeLater; invokeAndWait would block
    // until the dialog closed.
    SwingUtilities.invokeLater(DisplayTest.find(UPSEvent.upseventJF, JButton.class, " Clear ")::doClick);
    JOptionPane confirm = DisplayTest.dialog("Confirm Dialog");
    SwingUtilities.invokeAndWait(() -> confirm.setValue(" Clear "));
    Scratch.await("cleared", 10, () -> UPSEvent.t.getRowCount() == 0);
    assertEquals("", DisplayTest.read(log));
    // The Power_Failure line has no tab or time, yet the refresh still counts it as a row.
    DisplayTest.write(log, "UPSMON_Start\tSat_Dec_12_10:00:00_UTC_2026\nPower_Failure\n");
    SwingUtilities.invokeAndWait(DisplayTest.find(UPSEvent.upseventJF, JButton.class, "Refresh")::doClick);
    assertEquals(2, UPSEvent.t.getRowCount());
    BufferedImage table = new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> UPSEvent.t.paint(table.getGraphics()));
    SwingUtilities.invokeAndWait(DisplayTest.find(UPSEvent.upseventJF, JButton.class, "  Close  ")::doClick);
    assertFalse(UPSEvent.upseventJF.isShowing());
  }
}
