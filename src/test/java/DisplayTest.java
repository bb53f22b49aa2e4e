/*
 * Drives the Display window in this JVM through the files it watches under JSystem: status lines
 * in file.doc, events in Message.bak, countdowns in countdownsec.bak, settings in LANCard.bak and
 * requests in test.bak. The tests then check the meters, icons, pop-ups and saved files. open runs
 * once for the whole class, so every test shares one window and one set of files, and tests that
 * change LANCard.bak write the default settings back. Waits go through Scratch.await with a time
 * limit. Menu clicks and presses that may open modal dialogs are queued on the event thread rather
 * than waited for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window's jobs, under Xvfb. Display runs in this JVM, whose working folder is the
 * scratch folder target/scratch (see pom.xml), or, for Exit, in a child JVM.
 */
public class DisplayTest {
  /**
   * Shared by all tests; found by its title among the showing frames.
   */
  static JFrame display;

  @BeforeClass
  public static void open() throws Exception {
    // Both files exist before Display.main runs; LANCard.bak's third field holds the seconds and
    // its fifth the minutes, as the configuration test shows.
    write("JSystem/upstype.bak", "1200");
    write("JSystem/LANCard.bak", "file Shutdown 120 111 2");
    Display.main(new String[0]);
    display = (JFrame) find(Frame.getFrames(), "UPSMON USB for Linux 1.0");
  }

  /** Started in a child JVM: opens Display and chooses Function > Exit. */
  public static void main(String[] args) throws Exception {
    // The test passes only if choosing Exit ends this JVM with status 0 within the parent's 30
    // seconds.
    open();
    click("Exit");
  }

  static void write(String path, String text) throws Exception {
    new File(path).getParentFile().mkdirs();
    // Deleting first replaces a symbolic link, such as the /dev/full link the configuration test
    // leaves, instead of writing through it.
    Files.deleteIfExists(new File(path).toPath());
    Files.write(new File(path).toPath(), text.getBytes());
  }

  static String read(String path) {
    try {
      return new String(Files.readAllBytes(new File(path).toPath()));
    }
    catch (java.io.IOException e) {
      // A missing or unreadable file reads as "", so a waiting condition just stays false.
      return "";
    }
  }

  static Window find(Window[] windows, String title) {
    for (Window window : windows)
      if (window.isShowing() && title.equals(window instanceof Frame ? ((Frame) window).getTitle() : window instanceof Dialog ? ((Dialog) window).getTitle() : null))
        return window;
    return null;
  }

  static <T> T find(Component component, Class<T> type, String text) {
    // A null text matches any component of the type and skips the cast; otherwise the component
    // must be a JLabel or an AbstractButton.
    if (type.isInstance(component) && (text == null || text.equals(component instanceof JLabel ? ((JLabel) component).getText() : ((AbstractButton) component).getText())))
      return type.cast(component);
    // A JMenu's items are reached through getMenuComponents, since they sit in its popup menu and
    // not among its own children.
    Component[] children = component instanceof JMenu ? ((JMenu) component).getMenuComponents()
        : component instanceof Container ? ((Container) component).getComponents() : new Component[0];
    for (Component child : children) {
      T found = find(child, type, text);
      if (found != null)
        return found;
    }
    return null;
  }

  static void click(String item) {
    // invokeLater rather than invokeAndWait, so a modal dialog opened by the item cannot hold up
    // the test thread.
    SwingUtilities.invokeLater(find(display.getJMenuBar(), JMenuItem.class, item)::doClick);
  }

  /** The message dialog or option dialog with this title, once it shows. */
  static JOptionPane dialog(final String title) throws Exception {
    // Waits up to 10 seconds for the window, then returns the first JOptionPane inside it.
    Scratch.await(title, 10, () -> find(Window.getWindows(), title) != null);
    return find(find(Window.getWindows(), title), JOptionPane.class, null);
  }

  /** Writes the daemon's status line and waits until the window shows what it must. */
  static void line(String line, String what, java.util.function.BooleanSupplier shown) throws Exception {
    // InputThread picks the line up within its one-second poll.
    write("JSystem/file.doc", line + "\n");
    Scratch.await(what, 10, shown);
  }

  @Test
  public void metersAndIconsShowTheStatusLine() throws Exception {
    // Bits 00101000 with input 232 over output 230 give avr2.gif and the AVR-Buck tooltip; battery
    // 100 shows in jtextC6.
    line("(232.0 000.0 230.0 045 50.0 0100 28.0 00101000", "meters", () -> MeterCenter.jtextC6.getText().equals("100") && "AVR-Buck".equals(MeterEast.iconE1.getToolTipText()));
    // Output, load, frequency, temperature and battery, each truncated: 50.0 shows as 50.
    assertEquals("230 45 50 28 100", MeterCenter.jtextC2.getText() + " " + MeterCenter.jtextC3.getText() + " "
        + MeterCenter.jtextC4.getText() + " " + MeterCenter.jtextC5.getText() + " " + MeterCenter.jtextC6.getText());
    // A full battery colours its field green.
    assertEquals(Color.green, MeterCenter.jtextC6.getBackground());
    assertEquals("AVR-Buck Normal Normal", MeterEast.iconE1.getToolTipText() + " " + MeterEast.iconE2.getToolTipText() + " " + MeterEast.iconE3.getToolTipText());
    assertTrue(MeterEast.time2JL.getText().matches("\\d{4} / \\d+ / \\d+"));

    // The panel is painted into an image, and pixel 10,250 must equal the same pixel of
    // meter_background2.jpg.
    MeterCenter meters = find(display, MeterCenter.class, null);
    BufferedImage painted = new BufferedImage(meters.getWidth(), meters.getHeight(), BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> meters.paint(painted.getGraphics()));
    BufferedImage background = ImageIO.read(getClass().getResource("/Pic/meter_background2.jpg"));
    assertEquals(background.getRGB(10, 250), painted.getRGB(10, 250));

    // An all-zero line turns jtextC1 white.
    line("(000.0 000.0 000.0 000 00.0 0000 00.0 00001000", "white meters", () -> Color.white.equals(MeterCenter.jtextC1.getBackground()));
  }

  @Test
  public void statusBitsPickTheIcons() throws Exception {
    // Traced through InputThread: row one sets b7, b5 and b3 with input 0 under 230, so
    // power_status_2 and avr3; row two sets only b6, so power_status_3 and avr_online; row three
    // has b5 without b3 for avr_bypass and b4 for ups_damaged; row four's b2 gives ups_test; row
    // five's b1 gives ups_nosupply.
    String[][] cases = {
        { "(000.0 000.0 230.0 045 50.0 0100 28.0 11101000", "avr3.gif", "power_status_2.gif", "ups_default.gif" },
        { "(000.0 000.0 230.0 045 50.0 0100 28.0 01000000", "avr_online.gif", "power_status_3.gif", "ups_default.gif" },
        { "(230.0 000.0 230.0 045 50.0 0100 28.0 00110110", "avr_bypass.gif", "power_status_1.gif", "ups_damaged.gif" },
        { "(230.0 000.0 230.0 045 50.0 0100 28.0 00001110", "avr1.gif", "power_status_1.gif", "ups_test.gif" },
        { "(230.0 000.0 230.0 045 50.0 0100 28.0 00001010", "avr1.gif", "power_status_1.gif", "ups_nosupply.gif" } };
    for (String[] c : cases)
      line(c[0], c[0] + " " + c[1] + " " + c[2] + " " + c[3], () -> (c[1] + " " + c[2] + " " + c[3]).equals(InputThread.meter_avrST + " " + InputThread.meter_utilityST + " " + InputThread.meter_upsST));
    // The last case leaves b1 set, so its tooltip must read UPS No Supply.
    Scratch.await("tooltip", 10, () -> "UPS No Supply".equals(MeterEast.iconE3.getToolTipText()));
  }

  @Test
  public void eventsPopUpAndConnectionErrorStopsTheMeters() throws Exception {
    // An event name in Message.bak opens the event window with that name as a label, and the file
    // is emptied afterwards.
    write("JSystem/Message.bak", "Power_Failure");
    Scratch.await("event window", 10, () -> find(Window.getWindows(), "UPSMON : Event") != null);
    assertTrue(find(find(Window.getWindows(), "UPSMON : Event"), JLabel.class, "Power_Failure") != null);
    Scratch.await("Message.bak emptied", 5, () -> read("JSystem/Message.bak").isEmpty());

    line("(230.0 000.0 230.0 045 50.0 0100 28.0 00001000", "meters", () -> MeterCenter.jtextC1.getText().equals("230"));
    // Connection_Error zeroes the meters and stops reading: a line written afterwards must leave
    // meter_ipvoltage at 0 for 2.5 seconds, over two polls, until Start_Monitor resumes reading
    // and 231 appears.
    write("JSystem/Message.bak", "Connection_Error");
    Scratch.await("zero meters", 10, () -> MeterCenter.jtextC1.getText().equals("0") && MeterCenter.jtextC6.getText().equals("0"));
    write("JSystem/file.doc", "(231.0 000.0 230.0 045 50.0 0100 28.0 00001000\n");
    Thread.sleep(2500);
    assertEquals(0, InputThread.meter_ipvoltage);
    write("JSystem/Message.bak", "Start_Monitor");
    Scratch.await("meters back", 10, () -> MeterCenter.jtextC1.getText().equals("231"));

    // A positive countdownsec.bak shows the countdown window with its number; 0 hides it.
    write("JSystem/countdownsec.bak", "15");
    Scratch.await("countdown", 10, () -> MessageThread.countdownJF.isShowing() && MessageThread.word2JL.getText().equals("15"));
    write("JSystem/countdownsec.bak", "0");
    Scratch.await("countdown hidden", 10, () -> !MessageThread.countdownJF.isShowing());
  }

  /** Sets the configuration's fields and presses OK. */
  static void configure(final String seconds, final String minutes) throws Exception {
    click("Configuration");
    Scratch.await("configuration", 10, () -> find(Window.getWindows(), " Configuration ") != null);
    SwingUtilities.invokeAndWait(() -> {
      // textf1 holds the seconds and textf3 the minutes written to LANCard.bak.
      SysConfiguration.textf1.setText(seconds);
      SysConfiguration.textf3.setText(minutes);
    });
    // OK may show a modal warning, so the press is queued rather than waited for.
    SwingUtilities.invokeLater(SysConfiguration.okJB::doClick);
  }

  @Test
  public void configurationSavesValidInputOnly() throws Exception {
    // Empty fields save the defaults 120 and 2, whatever the file held before.
    write("JSystem/LANCard.bak", "");
    configure("", "");
    Scratch.await("saved", 10, () -> find(Window.getWindows(), " Configuration ") == null);
    assertEquals("file Shutdown 120 111 2", read("JSystem/LANCard.bak"));

    write("JSystem/LANCard.bak", "file Shutdown 120 111 2");
    // 45 seconds and 3 minutes land in the third and fifth fields: file Shutdown 45 111 3.
    configure("45", "3");
    Scratch.await("saved", 10, () -> find(Window.getWindows(), " Configuration ") == null);
    assertEquals("file Shutdown 45 111 3", read("JSystem/LANCard.bak"));

    // Emptying the fields again restores the defaults, not the last saved values.
    configure("", "");
    Scratch.await("saved", 10, () -> find(Window.getWindows(), " Configuration ") == null);
    assertEquals("file Shutdown 120 111 2", read("JSystem/LANCard.bak"));

    // Letters and 0 are both refused with the same warning; the file keeps its content, and the
    // window is closed through cancel.
    for (String wrong : new String[] { "4a", "0" }) {
      configure(wrong, "2");
      JOptionPane error = dialog("Warning Message");
      assertEquals("Input Error : Only For Number Input", error.getMessage());
      SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
      SwingUtilities.invokeAndWait(() -> SysConfiguration.cancel(SysConfiguration.sysframeJF));
      assertEquals("file Shutdown 120 111 2", read("JSystem/LANCard.bak"));
    }

    click("Configuration");
    Scratch.await("configuration", 10, () -> find(Window.getWindows(), " Configuration ") != null);
    // check1 disables the seconds field, check2 and the minutes field; a second click enables them
    // again, and Cancel saves nothing.
    SwingUtilities.invokeAndWait(() -> SysConfiguration.check1.doClick());
    assertFalse(SysConfiguration.textf1.isEnabled() || SysConfiguration.check2.isEnabled() || SysConfiguration.textf3.isEnabled());
    SwingUtilities.invokeAndWait(() -> SysConfiguration.check1.doClick());
    assertTrue(SysConfiguration.textf1.isEnabled() && SysConfiguration.textf3.isEnabled());
    SwingUtilities.invokeAndWait(() -> SysConfiguration.cancelJB.doClick());
    assertEquals("file Shutdown 120 111 2", read("JSystem/LANCard.bak"));
    assertTrue(Display.configflag);

    click("Configuration");
    Scratch.await("configuration", 10, () -> find(Window.getWindows(), " Configuration ") != null);
    // A link to /dev/full makes the save fail for lack of space; the warning starts with Save
    // Error and the configuration window stays open.
    File settings = new File("JSystem/LANCard.bak");
    settings.delete();
    Files.createSymbolicLink(settings.toPath(), new File("/dev/full").toPath());
    SwingUtilities.invokeLater(SysConfiguration.okJB::doClick);
    JOptionPane full = dialog("Warning Message");
    assertTrue(((String) full.getMessage()).startsWith("Save Error : "));
    SwingUtilities.invokeAndWait(() -> full.setValue(JOptionPane.OK_OPTION));
    assertTrue(find(Window.getWindows(), " Configuration ") != null);
    SwingUtilities.invokeAndWait(() -> SysConfiguration.cancelJB.doClick());
    // write deletes the link first, so the default settings go back into a plain file.
    write("JSystem/LANCard.bak", "file Shutdown 120 111 2");
  }

  @Test
  public void selfTestWritesTheRequest() throws Exception {
    // Self Test must change test.bak from 0 to 1.
    write("JSystem/test.bak", "0");
    click("Self Test");
    Scratch.await("test.bak", 10, () -> read("JSystem/test.bak").equals("1"));
  }

  @Test
  public void exitEndsDisplay() throws Exception {
    // Exit runs in a child JVM in a fresh scratch folder, starting this class's main; its output
    // becomes the failure message if it does not end within 30 seconds.
    Scratch scratch = new Scratch();
    scratch.write("JSystem/LANCard.bak", "file Shutdown 120 111 2");
    Process process = scratch.start(scratch.dir, "DisplayTest");
    assertTrue(scratch.out.toString(), process.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue());
  }
}
