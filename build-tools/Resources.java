/*
 * Run as a single-file Java program, main reads the two AAR lists Maven wrote into target, then
 * unpacks each AAR and collects the resource directories and manifest packages of those that carry
 * resources. It then runs aapt only when some input is newer than resources.ap_, and writes the
 * test properties file on every run. The helpers share no state: unpack and unzip extract
 * archives, read splits the lists, and newer, hasFiles and manifestPackage inspect the file
 * system.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin in generate-sources: unpacks the AARs Maven resolved (their classes into
 * target/classes, test-only ones into target/test-classes), runs Debian's aapt over the app's and the AARs'
 * resources (R classes and target/resources.ap_), and writes Robolectric's test_config.properties.
 * Usage: java build-tools/Resources.java <project dir> <framework-res.apk>
 */
public class Resources {
    /**
     * Group 1 captures the first package="..." attribute in a manifest, with any whitespace
     * allowed around the equals sign.
     */
    static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        // A missing list file reads as an empty list, so a project without AARs still gets its R
        // classes and config.
        List<String> runtime = read(target.resolve("aars-runtime.txt"));
        List<String> test = read(target.resolve("aars-test.txt"));
        // An AAR on both lists stays only in the runtime list, so it is unpacked once, into
        // target/classes.
        test.removeAll(runtime);
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        List<Path> inputs = new ArrayList<>();
        // Every runtime AAR counts as an aapt input, even one without resources, so an updated AAR
        // reruns aapt.
        for (String aar : runtime) {
            Path dir = unpack(Path.of(aar), target.resolve("aars"), target.resolve("classes"));
            Path res = dir.resolve("res");
            // A res directory that holds only empty folders is not passed with -S, and its package
            // gets no R class.
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res);
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                if (pkg != null) packages.add(pkg);
            }
            inputs.add(Path.of(aar));
        }
        for (String aar : test) {
            unpack(Path.of(aar), target.resolve("aars"), target.resolve("test-classes"));
        }
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path apk = target.resolve("resources.ap_");
        Path rDir = target.resolve("generated-sources/r");
        inputs.add(manifest);
        inputs.add(appRes);
        inputs.add(assets);
        // When resources.ap_ is newer than every input file, aapt is skipped, but the properties
        // file below is still rewritten.
        if (newer(inputs, apk)) {
            Files.createDirectories(rDir);
            // With -m and -J, aapt writes R.java under generated-sources/r; with several -S
            // directories the first match wins, so the app's res overrides the AARs' resources.
            List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "--no-version-vectors", "-M", manifest.toString(), "-I", args[1], "-J", rDir.toString(),
                    "-F", apk.toString(), "-S", appRes.toString()));
            for (Path r : resDirs) {
                cmd.add("-S");
                cmd.add(r.toString());
            }
            if (Files.isDirectory(assets)) {
                cmd.add("-A");
                cmd.add(assets.toString());
            }
            // The app's own package already gets its R from the manifest, so it is dropped; each
            // other package gets an R class with the same ids.
            packages.remove("com.zenrafen");
            if (!packages.isEmpty()) {
                cmd.add("--extra-packages");
                cmd.add(String.join(":", packages));
            }
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            // The half-written apk is deleted so that the next run finds no output and newer
            // forces aapt again.
            if (p.waitFor() != 0) {
                Files.deleteIfExists(apk);
                throw new IllegalStateException("aapt failed");
            }
        }
        // The file goes under test-classes so that it lands on the test classpath.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_custom_package=com.zenrafen\n");
    }

    /**
     * Splits on the platform path separator and drops blanks; on Unix "a.aar:b.aar\n" gives
     * [a.aar, b.aar].
     */
    static List<String> read(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) out.add(s.trim());
        }
        return out;
    }

    /** Unpacks one AAR into aars/groupId_artifactId-version and its jars' classes into classesDir. */
    static Path unpack(Path aar, Path aarsDir, Path classesDir) throws IOException {
        // Example: .../repository/com/example/lib/1.2/lib-1.2.aar gives group com.example,
        // artifact lib and version 1.2, so the directory is aars/com.example_lib-1.2.
        Path version = aar.getParent();
        Path artifact = version.getParent();
        String group = artifact.getParent().toString().replaceAll(".*/repository/", "").replace('/', '.');
        Path dir = aarsDir.resolve(group + "_" + artifact.getFileName() + "-" + version.getFileName());
        Path stamp = dir.resolve(".unpacked");
        // Extraction is skipped only if the stamp is at least as new as the AAR and the classes
        // directory still exists, so deleting target/classes forces a re-extract.
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0
                && Files.exists(classesDir)) {
            return dir;
        }
        unzip(Files.newInputStream(aar), dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            unzip(Files.newInputStream(jar), classesDir);
        }
        // The stamp is written last, so an unpack that throws midway leaves no stamp and is
        // repeated on the next run.
        Files.writeString(stamp, "");
        return dir;
    }

    /**
     * Reads the whole stream and closes it; existing files are overwritten, so of two jars holding
     * the same class, the one extracted last wins.
     */
    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry such as "../x" normalizes outside dir and is skipped; the jar manifest
                // and signature files directly under META-INF are skipped too.
                if (!out.startsWith(dir) || e.getName().matches("META-INF/[^/]*\\.(SF|RSA|DSA|MF)")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Copies only the current entry's bytes, because the zip stream ends at the
                    // entry boundary.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * True when a regular file exists at any depth below dir.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Returns null when the manifest is missing or has no package attribute.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * True when output is missing, or any file or directory under an existing input was modified
     * after it; a timestamp that cannot be read counts as newer, and missing inputs are ignored.
     */
    static boolean newer(List<Path> inputs, Path output) throws IOException {
        if (!Files.exists(output)) return true;
        long built = Files.getLastModifiedTime(output).toMillis();
        for (Path in : inputs) {
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                if (s.anyMatch(f -> {
                    try {
                        return Files.getLastModifiedTime(f).toMillis() > built;
                    } catch (IOException ex) {
                        return true;
                    }
                })) return true;
            }
        }
        return false;
    }
}
