import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A scratch folder under target/ holding EXT/, whose DownOS scripts only write DOWN.ran or
 * DOWN2.ran beside it, and the stand-in UPS's state file ups.properties; the daemon runs there in a
 * child JVM, as its users start it.
 */
class Scratch {
  static final File BASE = new File(System.getProperty("basedir", "."));
  final File dir;
  /**
   * A StringBuffer, since the pump thread appends while tests read.
   */
  final StringBuffer out = new StringBuffer();
  Process process;

  Scratch() throws IOException {
    File target = new File(BASE, "target");
    target.mkdirs();
    // A fresh folder per Scratch lets several daemons run side by side.
    dir = Files.createTempDirectory(target.toPath(), "scratch").toFile();
    write("EXT/DownOS/DOWN", "#!/bin/sh\necho down > DOWN.ran\n");
    write("EXT/DownOS/DOWN2", "#!/bin/sh\necho down2 > DOWN2.ran\n");
    file("EXT/DownOS/DOWN").setExecutable(true);
    file("EXT/DownOS/DOWN2").setExecutable(true);
  }

  File file(String path) {
    return new File(dir, path);
  }

  void write(String path, String text) throws IOException {
    file(path).getParentFile().mkdirs();
    Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  String read(String path) {
    try {
      return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  /** The event log of this month, as EventRecord names it. */
  String log() {
    // The file name is the second word of Date.toString(), the month's short name.
    return read("EXT/JLog/" + new Date().toString().split(" ")[1] + ".log");
  }

  /** Sets the stand-in's state: the product, then key=value lines. */
  void ups(String product, String... keys) throws IOException {
    write("ups.properties", "product=" + product + "\n" + String.join("\n", keys) + "\n");
  }

  /** Starts a main class and its args in a child JVM working in workdir, its output in out. */
  Process start(File workdir, String... command) throws IOException {
    // stubs come first on the class path, so its classes shadow those on the test class path.
    List<String> line = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", new File(BASE, "stubs") + File.pathSeparator + System.getProperty("java.class.path"),
        "-Dups.standin=" + file("ups.properties")));
    line.addAll(Arrays.asList(command));
    out.setLength(0);
    // stderr is merged so that printed exceptions land in out, where tests look for them.
    process = new ProcessBuilder(line).directory(workdir).redirectErrorStream(true).start();
    final InputStream in = process.getInputStream();
    // Draining the output keeps the child from blocking on a full pipe.
    Thread pump = new Thread() {
      public void run() {
        byte[] buffer = new byte[4096];
        try {
          // Stops at end of stream, when read returns -1.
          for (int n; (n = in.read(buffer)) > 0; )
            out.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
        catch (IOException e) { }
      }
    };
    pump.setDaemon(true);
    pump.start();
    return process;
  }

  Process daemon(String... args) throws IOException {
    List<String> command = new ArrayList<String>(Arrays.asList("UPSMON"));
    command.addAll(Arrays.asList(args));
    return start(dir, command.toArray(new String[0]));
  }

  void answer(String text) throws IOException {
    OutputStream in = process.getOutputStream();
    in.write((text + "\n").getBytes(StandardCharsets.UTF_8));
    in.flush();
  }

  void stop() {
    if (process != null)
      process.destroyForcibly();
  }

  static void await(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what);
      Thread.sleep(100);
    }
  }

  static int count(String text, String part) {
    // The -1 limit keeps trailing empty strings, so a match at the end counts: count("a\tb\t",
    // "\t") is 2.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }
}
