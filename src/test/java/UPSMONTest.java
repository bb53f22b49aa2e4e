import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The daemon's setup prompts and UPS discovery, started as its users start it. */
public class UPSMONTest {
  /**
   * Set by each test; holds that test's directory, process and captured output.
   */
  Scratch scratch;

  @After
  public void stop() {
    // Ends any daemon still running, as the second test leaves it alive.
    scratch.stop();
  }

  @Test
  public void promptsWriteSettingsAndDefaultKeepsThem() throws Exception {
    scratch = new Scratch();
    scratch.daemon();
    String[] answers = { "30", "5", "y", "", "", "" };
    String[] prompts = { "Seconds of OS", "Minutes of UPS", "reset these items" };
    // The prompts come round in threes, so i % 3 picks the prompt and i / 3 + 1 is how often it
    // must already show; i = 4 waits for "Minutes of UPS" a second time.
    for (int i = 0; i < answers.length; i++) {
      final String prompt = prompts[i % 3];
      final int seen = i / 3 + 1;
      Scratch.await(prompt, 20, () -> Scratch.count(scratch.out.toString(), prompt) >= seen);
      scratch.answer(answers[i]);
    }
    assertTrue(scratch.process.waitFor(20, TimeUnit.SECONDS));
    assertEquals("file Shutdown 120 111 2", scratch.read("EXT/JSystem/LANCard.bak"));
    assertTrue(scratch.file("EXT/JSystem/file.doc").exists());
    assertTrue(scratch.file("EXT/JLog/Jan.log").exists() && scratch.file("EXT/JLog/Dec.log").exists());

    scratch.write("EXT/JSystem/LANCard.bak", "file Hibernate 60 101 3");
    // The settings file was changed by hand just before, so an unchanged file afterwards shows the
    // prompts were skipped.
    scratch.daemon("default");
    assertTrue(scratch.process.waitFor(20, TimeUnit.SECONDS));
    assertFalse(scratch.out.toString().contains("Seconds of OS"));
    assertEquals("file Hibernate 60 101 3", scratch.read("EXT/JSystem/LANCard.bak"));
  }

  @Test
  public void findsTheUpsOrSaysThereIsNoneAndExits() throws Exception {
    scratch = new Scratch();
    scratch.write("EXT/JSystem/LANCard.bak", "file Shutdown 120 111 2");
    scratch.daemon("default");
    assertTrue(scratch.process.waitFor(20, TimeUnit.SECONDS));
    assertEquals(0, scratch.process.exitValue());
    assertTrue(scratch.out.toString(), scratch.out.toString().contains("There is no any PCM's USBDevice attached!"));
    assertTrue(scratch.log().contains("UPSMON_Exit\t"));

    scratch.ups("00a3", "1d=230", "21=230", "0a=100");
    scratch.daemon("default");
    Scratch.await("Start_Monitor", 20, () -> scratch.log().contains("Start_Monitor\t"));
    assertEquals("2400", scratch.read("EXT/JSystem/upstype.bak"));
    assertTrue(scratch.log().contains("UPSMON_Start\t"));
    assertTrue(scratch.process.isAlive());
  }
}
