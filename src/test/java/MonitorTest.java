/*
 * Runs the UPSMON daemon in child JVMs, each in its own Scratch folder, against a UPS whose
 * product and readings are set by rewriting ups.properties. The tests then check the files the
 * daemon writes and the events it logs. Models 1 and 2 are described as feature reports keyed by
 * report id, and model 3 as a whole Q1 answer. Every check polls with Scratch.await, and stop
 * kills each daemon after the test, whether it passed or failed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The daemon's polling, events, shutdown, self test and watchdog, on the stand-in UPS, for model 1 (feature reports) and model 3 (Q1). */
public class MonitorTest {
  /**
   * Model 1 writes exactly this for the default reports, and q1 reuses all but its last eight
   * characters.
   */
  static final String LINE = "(230.0 000.0 230.0 045 50.0 0100 28.0 00001000";
  List<Scratch> scratches = new ArrayList<Scratch>();

  @After
  public void stop() {
    for (Scratch scratch : scratches)
      scratch.stop();
  }

  /** A daemon started with `default` on these settings, once the stand-in's first status is in file.doc. */
  Scratch monitor(String settings, String product, String... keys) throws Exception {
    final Scratch scratch = new Scratch();
    scratches.add(scratch);
    scratch.write("EXT/JSystem/LANCard.bak", settings);
    scratch.ups(product, keys);
    scratch.daemon("default");
    // A non-empty file.doc shows the first poll is done; 20 seconds allow for the JVM to start.
    Scratch.await("file.doc", 20, () -> scratch.read("EXT/JSystem/file.doc").length() > 0);
    return scratch;
  }

  /** Model 1's feature reports on line power; a change, written later, overrides its key. */
  static String[] reports(String... changes) {
    // Ids map to fields of the status line: 1d input, 21 output, 1f load, 1e frequency, 0a
    // battery, 22 temperature; 14 changes the status bits.
    List<String> keys = new ArrayList<String>(Arrays.asList("0a=100", "1d=230", "1e=50", "1f=45", "21=230", "22=28", "14=0 0"));
    keys.addAll(Arrays.asList(changes));
    return keys.toArray(new String[0]);
  }

  static String q1(String bits) {
    // e.g. q1("11001000") answers with LINE's readings and the bits 11001000.
    return "Q1=" + LINE.substring(0, LINE.length() - 8) + bits;
  }

  /** Sets the stand-in's state and waits for the event it must bring. */
  static void expect(final Scratch scratch, final String event, String product, String... keys) throws Exception {
    scratch.ups(product, keys);
    // The tab after the name keeps it from matching the start of a longer name.
    Scratch.await(event, 15, () -> scratch.log().contains(event + "\t"));
  }

  @Test
  public void statusLineOfEachModel() throws Exception {
    Scratch one = monitor("file Shutdown 120 111 2", "00a2", reports());
    assertEquals(LINE + "\n", one.read("EXT/JSystem/file.doc"));
    // Model 1 pads each value: 98 becomes 098.0, 7 becomes 007, 9 becomes 09.0, 5 becomes 0005 and
    // 6 becomes 06.0.
    one.ups("00a2", reports("1d=98", "21=99", "1f=7", "1e=9", "0a=5", "22=6"));
    Scratch.await("new line", 10, () -> one.read("EXT/JSystem/file.doc").startsWith("(098.0 000.0 099.0 007 09.0 0005 06.0 "));

    String line = "(231.0 000.0 229.0 012 49.9 0087 30.5 00001000";
    // Model 3 writes the Q1 answer unchanged, so 49.9 and 30.5 stay as they are.
    Scratch three = monitor("file Shutdown 120 111 2", "0004", "Q1=" + line);
    assertEquals(line + "\n", three.read("EXT/JSystem/file.doc"));
  }

  @Test
  public void eventsOfModel1OncePerChange() throws Exception {
    // With 011 in the fourth field, the power failure logs its events but must never start an OS
    // shutdown.
    Scratch scratch = monitor("file Shutdown 120 011 2", "00a2", reports());
    expect(scratch, "Buck", "00a2", reports("1d=240", "14=0 16"));
    expect(scratch, "Normal", "00a2", reports());
    expect(scratch, "UPS_OFF", "00a2", reports("14=0 68"));
    expect(scratch, "UPS_ON", "00a2", reports());
    // Input 0 brings Power_Failure, and battery 20 brings Low_Battery from the same change.
    expect(scratch, "Power_Failure", "00a2", reports("1d=0", "0a=20"));
    Scratch.await("Low_Battery", 5, () -> scratch.log().contains("Low_Battery\t"));
    expect(scratch, "Power_Restore", "00a2", reports());
    // More polls run during the pause, so an event logged twice would show in the counts.
    Thread.sleep(2500);
    for (String event : new String[] { "Buck", "Normal", "UPS_OFF", "UPS_ON", "Power_Failure", "Low_Battery", "Power_Restore" })
      assertEquals(event, 1, Scratch.count(scratch.log(), event + "\t"));
    // Message.bak ends up holding only the last event.
    assertEquals("Power_Restore", scratch.read("EXT/JSystem/Message.bak"));
    assertTrue(scratch.out.toString().contains("UPSMON : Power Restore"));
    assertFalse(scratch.log().contains("OS_Start_Shutdown"));
  }

  @Test
  public void eventsOfModel3OncePerChange() throws Exception {
    Scratch scratch = monitor("file Shutdown 120 011 2", "0004", q1("00001000"));
    // PacketAPP3 tells buck from boost by the voltages: 240 over 230 is Buck and 210 under 230 is
    // Boost; b5 must return to 0 in between, which the Normal step provides.
    expect(scratch, "Buck", "0004", "Q1=(240.0 000.0 230.0 045 50.0 0100 28.0 00101000");
    expect(scratch, "Normal", "0004", q1("00001000"));
    expect(scratch, "Boost", "0004", "Q1=(210.0 000.0 230.0 045 50.0 0100 28.0 00101000");
    expect(scratch, "UPS_Failed", "0004", q1("00011000"));
    expect(scratch, "UPS_Battery_Test", "0004", q1("00001100"));
    expect(scratch, "UPS_OFF", "0004", q1("00001010"));
    expect(scratch, "UPS_ON", "0004", q1("00001000"));
    // 11001000 sets b7 and b6 together, so Power_Failure and Low_Battery come from one answer.
    expect(scratch, "Power_Failure", "0004", q1("11001000"));
    Scratch.await("Low_Battery", 5, () -> scratch.log().contains("Low_Battery\t"));
    expect(scratch, "Power_Restore", "0004", q1("00001000"));
    Thread.sleep(2500);
    for (String event : new String[] { "Buck", "Boost", "UPS_Failed", "UPS_Battery_Test", "UPS_OFF", "UPS_ON", "Power_Failure", "Low_Battery", "Power_Restore" })
      assertEquals(event, 1, Scratch.count(scratch.log(), event + "\t"));
    assertEquals("Power_Restore", scratch.read("EXT/JSystem/Message.bak"));
  }

  @Test
  public void powerFailureShutsDownAndRestoreCancels() throws Exception {
    // Five daemons run at once: a 3-second shutdown, a model-3 hibernate with last field 3, a
    // 30-second shutdown to cancel, model 2 on low battery, and one with no settings.
    final Scratch one = monitor("file Shutdown 3 111 1", "00a2", reports());
    final Scratch three = monitor("file Hibernate 2 111 3", "0004", q1("00001000"));
    final Scratch cancel = monitor("file Shutdown 30 111 1", "00a2", reports());
    final Scratch two = monitor("file Shutdown 30 111 1", "00a3", reports());
    final Scratch unset = monitor("", "00a2", reports());
    one.ups("00a2", reports("1d=0"));
    three.ups("0004", q1("10001000"));
    cancel.ups("00a2", reports("1d=0"));
    two.ups("00a3", reports("1d=0", "0a=20"));
    unset.ups("00a2", reports("1d=0"));
    // Without settings the daemon still polls and writes the power-failure bits.
    Scratch.await("monitoring on without settings", 5, () -> unset.read("EXT/JSystem/file.doc").endsWith(" 10001000\n"));
    // The count from 3 is caught at 2 or 1 before DOWN runs.
    Scratch.await("count down", 10, () -> one.read("EXT/JSystem/countdownsec.bak").matches("[12]"));
    Scratch.await("DOWN", 30, () -> one.file("DOWN.ran").exists());
    assertTrue(one.out.toString().contains("UPS stand-in: SET_REPORT 0x030f 0f 01 00"));
    assertTrue(one.log().contains("OS_Start_Shutdown\t"));
    assertTrue(one.log().contains("UPS_OFF\t"));
    Scratch.await("count reset", 10, () -> one.read("EXT/JSystem/countdownsec.bak").equals("0"));

    Scratch.await("DOWN2", 30, () -> three.file("DOWN2.ran").exists());
    // The last field 3 goes out zero-padded as S03 before DOWN2 runs.
    assertTrue(three.out.toString().contains(" S03\n"));
    assertTrue(three.log().contains("OS_Start_Hibernate\t"));
    assertTrue(three.log().contains("UPS_OFF\t"));

    // Restoring power while the 30-second count runs resets it to 0, and two seconds later nothing
    // has been shut down or sent to the UPS.
    assertTrue(cancel.read("EXT/JSystem/countdownsec.bak").matches("[1-9][0-9]?"));
    cancel.ups("00a2", reports());
    Scratch.await("cancel", 10, () -> cancel.read("EXT/JSystem/countdownsec.bak").equals("0"));
    Thread.sleep(2000);
    assertEquals("0", cancel.read("EXT/JSystem/countdownsec.bak"));
    assertFalse(cancel.log().contains("OS_Start_Shutdown"));
    assertFalse(cancel.out.toString().contains("SET_REPORT"));
    assertFalse(cancel.file("DOWN.ran").exists());

    // Model 2 on low battery reaches DOWN within 30 seconds and sends its shutdown report exactly
    // once.
    Scratch.await("model 2 on low battery", 30, () -> two.file("DOWN.ran").exists());
    assertEquals(1, Scratch.count(two.out.toString(), "UPS stand-in: SET_REPORT 0x030f 0f 09 00"));
    assertFalse(unset.file("DOWN.ran").exists());
  }

  @Test
  public void selfTestRequestReachesTheUps() throws Exception {
    final Scratch one = monitor("file Shutdown 120 111 2", "00a2", reports());
    final Scratch three = monitor("file Shutdown 120 111 2", "0004", q1("00001000"));
    // A 1 in test.bak requests a self test; both daemons set the file back to 0, and two seconds
    // later each has sent exactly one test command, for model 3 the T and '\r' padded to 8 bytes.
    one.write("EXT/JSystem/test.bak", "1");
    three.write("EXT/JSystem/test.bak", "1");
    Scratch.await("test.bak 0", 10, () -> one.read("EXT/JSystem/test.bak").equals("0") && three.read("EXT/JSystem/test.bak").equals("0"));
    Thread.sleep(2000);
    assertEquals(1, Scratch.count(one.out.toString(), "UPS stand-in: SET_REPORT 0x0315 15 01\n"));
    assertEquals(1, Scratch.count(three.out.toString(), "UPS stand-in: SET_REPORT 0x0200 54 0d 00 00 00 00 00 00 T\n"));
  }

  @Test
  public void lostUpsIsReportedAndFoundAgain() throws Exception {
    final Scratch one = monitor("file Shutdown 120 111 2", "00a2", reports());
    final Scratch three = monitor("file Shutdown 120 111 2", "0004", q1("00001000"));
    // Deleting ups.properties makes the UPS vanish: both daemons log Connection_Error, and the
    // UsbException reaches run's outer handler.
    assertTrue(one.file("ups.properties").delete() && three.file("ups.properties").delete());
    Scratch.await("Connection_Error", 45, () -> one.log().contains("Connection_Error\t") && three.log().contains("Connection_Error\t"));
    Scratch.await("Message.bak", 5, () -> one.read("EXT/JSystem/Message.bak").equals("Connection_Error"));
    assertTrue(one.out.toString().contains("Exception : Class PacketAPP1 : run() : e1 : javax.usb.UsbException"));
    assertTrue(three.out.toString().contains("Exception : Class PacketAPP3 : run() : e1 : javax.usb.UsbException"));
    // Writing the file back with input 231 lets each daemon find the UPS again, shown by a second
    // Start_Monitor and a new 231 line in file.doc.
    one.ups("00a2", reports("1d=231"));
    three.ups("0004", "Q1=(231.0 000.0 230.0 045 50.0 0100 28.0 00001000");
    Scratch.await("Start_Monitor", 25, () -> Scratch.count(one.log(), "Start_Monitor\t") == 2 && Scratch.count(three.log(), "Start_Monitor\t") == 2);
    Scratch.await("file.doc", 5, () -> one.read("EXT/JSystem/file.doc").startsWith("(231.0") && three.read("EXT/JSystem/file.doc").startsWith("(231.0"));
  }
}
