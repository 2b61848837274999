import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper, run by Maven as a single-file program: puts the classes of every AAR dependency
 * on the class path (compile AARs into target/classes, test-only ones into target/test-classes)
 * and runs Debian's aapt over the app's res and each AAR's res to make R and target/resources.ap_.
 * Argument: the target directory, holding the AAR lists written by maven-dependency-plugin.
 */
public class Aars {
  /**
   * Left out of --extra-packages when an AAR manifest declares this package.
   */
  static final String APP_PACKAGE = "com.selnevia.saveandrepost.photovideo.lite";

  public static void main(String[] args) throws Exception {
    Path target = Paths.get(args[0]);
    List<String> compile = list(target.resolve("aars-compile.txt"));
    List<Path> resDirs = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>();
    // Only the test list is walked, and the compile list is checked against its entries, so an AAR
    // named only in aars-compile.txt is never unpacked.
    for (String aar : list(target.resolve("aars-test.txt"))) {
      boolean main = compile.contains(aar);
      // The folder is named by file name alone, so two AARs with the same file name share one
      // folder.
      Path dir = target.resolve("aars").resolve(Paths.get(aar).getFileName().toString());
      unzip(Paths.get(aar), dir);
      Path classes = target.resolve(main ? "classes" : "test-classes");
      if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes);
      Path libs = dir.resolve("libs");
      if (Files.isDirectory(libs)) {
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(libs, "*.jar")) {
          for (Path jar : jars) unzip(jar, classes);
        }
      }
      Path res = dir.resolve("res");
      if (main && Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
        resDirs.add(res);
        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
            .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find() && !m.group(1).equals(APP_PACKAGE)) packages.add(m.group(1));
      }
    }
    Path r = target.resolve("generated-sources/r");
    Files.createDirectories(r);
    // aapt takes the first match left to right among the -S folders, so the app's src/main/res
    // wins over every AAR res folder added after it.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", "src/main/AndroidManifest.xml",
        "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-S", "src/main/res"));
    for (Path res : resDirs) {
      cmd.add("-S");
      cmd.add(res.toString());
    }
    cmd.addAll(List.of("-A", "src/main/assets", "--extra-packages", String.join(":", packages),
        "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
    Process aapt = new ProcessBuilder(cmd).inheritIO().start();
    if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
  }

  /**
   * Splits on File.pathSeparator: on Unix, "a.aar:b.aar" gives [a.aar, b.aar]. A missing or blank
   * file gives an empty list.
   */
  static List<String> list(Path file) throws IOException {
    String text = Files.exists(file) ? Files.readString(file).trim() : "";
    return text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split(File.pathSeparator));
  }

  static void unzip(Path zip, Path into) throws IOException {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        Path out = into.resolve(e.getName()).normalize();
        // Skips directories, entries that normalize to a path outside into, and jar manifests.
        // Files already present are overwritten.
        if (e.isDirectory() || !out.startsWith(into) || e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
