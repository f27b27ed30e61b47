/*
 * Prepares Android resources and classes before compilation so that JVM tests can run against
 * them. main reads seven positional arguments into static paths, then explodes each listed AAR
 * with explode and unpackJar and patches its res with fixResources. After that it merges the
 * manifests and runs aapt once. Both stages are skipped while a stored stamp still matches: for an
 * AAR its size and modification time, for aapt the full command plus inputsStamp. fixResources
 * relies on loadFramework, which fills frameworkAttrs and frameworkNames on the first call only,
 * and aarName and mergeManifest need main to have set base, target and repo first.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build preparation run by exec-maven-plugin at generate-sources (JDK single-file program).
 * Arguments: basedir, build dir, local repository, aars-main.txt, aars-all.txt, framework-res.apk, aapt.
 *
 * 1. Explodes every AAR: classes into target/classes (main) or target/test-classes (test only),
 *    res/ and the manifest into target/android/aar/NAME/, with the rewrites that aapt v1 needs.
 * 2. Merges src/test/AndroidManifest.xml into the main manifest and runs aapt once for R and the resource apk.
 * 3. Writes test_config.properties so that Robolectric loads the resources.
 */
public class Prep {
    /**
     * Absolute roots set once by main from arguments 0 to 2; aarName only works when repo is the
     * root that the AAR paths live under.
     */
    static Path base, target, repo;
    /**
     * Filled lazily by loadFramework: frameworkAttrs holds bare attr names, frameworkNames holds
     * type/name pairs from the framework apk.
     */
    static Set<String> frameworkAttrs, frameworkNames;

    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]).toAbsolutePath();
        target = Paths.get(a[1]).toAbsolutePath();
        repo = Paths.get(a[2]).toAbsolutePath();
        Path frameworkRes = Paths.get(a[5]);
        String aapt = a[6];

        // Only membership matters for the main list, so it becomes a set; the full list keeps its
        // order, which becomes the order of the AAR -S dirs given to aapt.
        Set<String> mainAars = new HashSet<>(readList(Paths.get(a[3])));
        List<String> allAars = readList(Paths.get(a[4]));
        Path aarRoot = target.resolve("android/aar");
        Files.createDirectories(aarRoot);
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        for (String aar : allAars) {
            Path p = Paths.get(aar).toAbsolutePath();
            String name = aarName(p);
            Path out = aarRoot.resolve(name);
            // An AAR absent from the main list is test-only, so its classes go to test-classes and
            // stay off the main compile output.
            Path classesOut = target.resolve(mainAars.contains(aar) ? "classes" : "test-classes");
            Path stamp = out.resolve(".exploded");
            Path stamp2 = classesOut.resolve("META-INF/aar-exploded/" + name);
            // Change signature is the size and the modification millis joined by a colon; a
            // rebuilt AAR of the same size still differs by time.
            String sig = Files.size(p) + ":" + Files.getLastModifiedTime(p).toMillis();
            // Both stamps must exist and the resource-side one must match; the second stamp lives
            // under the classes dir, so deleting the classes output alone forces a fresh explode
            // that restores them.
            if (!(Files.exists(stamp) && Files.exists(stamp2) && Files.readString(stamp).equals(sig))) {
                // explode clears the old output dir first, so resources dropped from a newer AAR
                // do not linger.
                explode(p, name, out, classesOut);
                if (Files.isDirectory(out.resolve("res"))) fixResources(out.resolve("res"), frameworkRes);
                Files.createDirectories(stamp2.getParent());
                // Stamps are written only after explode and fixResources succeed, so a failure
                // part way leaves no stamp and the next run starts over.
                Files.writeString(stamp2, sig);
                Files.writeString(stamp, sig);
            }
            Path manifest = out.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Takes the first package attribute; the app's own package is excluded from the
                // extra R packages.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find() && !m.group(1).equals("ru.ralrarex.app")) packages.add(m.group(1));
            }
            // Collected even when the stamp skipped explode, so every run passes the res dirs of
            // all AARs to aapt.
            if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res"));
        }

        Path manifest = mergeManifest();
        Path rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("android/resources.ap_");
        // -m creates package dirs for R under -J, --auto-add-overlay accepts resources found only
        // in later -S dirs, and --extra-packages writes R for each library package in the
        // colon-joined list.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes.toString(), "-J", rDir.toString(),
                "-F", apk.toString(), "--extra-packages", String.join(":", packages)));
        Path appRes = base.resolve("src/main/res");
        // The app's res is added first; aapt gives the leftmost -S dir precedence, so app
        // resources win over same-named AAR ones.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The key combines the command with inputsStamp because the command alone stays the same
        // when an app resource file or the manifest text changes.
        String cmdLine = String.join(" ", cmd) + "\n" + inputsStamp(appRes, manifest);
        Path cmdFile = target.resolve("android/aapt.cmd");
        // aapt reruns when the key differs or the apk is gone; the key is written only after a
        // zero exit, so a failed run is retried next time.
        if (!(Files.exists(cmdFile) && Files.readString(cmdFile).equals(cmdLine) && Files.exists(apk))) {
            Files.createDirectories(rDir);
            Process pr = new ProcessBuilder(cmd).inheritIO().start();
            if (pr.waitFor() != 0) throw new IllegalStateException("aapt failed");
            Files.writeString(cmdFile, cmdLine);
        }

        // Rewritten on every run under test-classes, so it is on the test classpath; the custom
        // package is the app package left out of --extra-packages.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_custom_package=ru.ralrarex.app\n");
    }

    /**
     * The key is the manifest text's hash plus one line per app resource file with relative path,
     * size and modification millis. Sorted order keeps the key stable between runs, and an absent
     * res dir gives just the hash.
     */
    static String inputsStamp(Path appRes, Path manifest) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(Files.readString(manifest).hashCode());
        if (Files.isDirectory(appRes)) {
            try (Stream<Path> files = Files.walk(appRes)) {
                // The cast adapts the sorted stream's iterator for a for-each loop inside the try
                // that closes the walk.
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    sb.append('\n').append(appRes.relativize(f)).append(':').append(Files.size(f))
                            .append(':').append(Files.getLastModifiedTime(f).toMillis());
                }
            }
        }
        return sb.toString();
    }

    static List<String> readList(Path p) throws IOException {
        // A trailing newline is trimmed, and an empty file gives an empty list instead of one
        // empty entry.
        String s = Files.readString(p).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.asList(s.split(File.pathSeparator));
    }

    /** group.artifact-version, from the AAR's place in the local repository. */
    static String aarName(Path p) {
        // For repo/androidx/core/core/1.0/core-1.0.aar, rel has 5 names: version is name 3 (1.0),
        // artifact name 2 (core), group names 0 to 1 joined by dots, giving
        // androidx.core.core-1.0.
        Path rel = repo.relativize(p);
        int n = rel.getNameCount();
        String version = rel.getName(n - 2).toString();
        String artifact = rel.getName(n - 3).toString();
        String group = rel.subpath(0, n - 3).toString().replace(File.separatorChar, '.');
        return group + "." + artifact + "-" + version;
    }

    static void explode(Path aar, String name, Path out, Path classesOut) throws IOException {
        // Only the resource output dir is cleared; classes already in classesOut are overwritten,
        // not removed.
        if (Files.exists(out)) deleteTree(out);
        Files.createDirectories(out);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unpackJar(in, name, classesOut); }
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                    Path dest = out.resolve(n);
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void unpackJar(InputStream jar, String name, Path classesOut) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory()) continue;
            String n = e.getName();
            // Jar manifests and signature files are skipped, since every jar carries them under
            // the same names in one shared output dir.
            if (n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            // Prefixing the AAR name keeps module files of different libraries apart:
            // META-INF/x.kotlin_module becomes META-INF/NAME--x.kotlin_module.
            if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module")) {
                n = "META-INF/" + name + "--" + n.substring("META-INF/".length());
            }
            Path dest = classesOut.resolve(n);
            Files.createDirectories(dest.getParent());
            // Copying from the ZipInputStream reads only up to the end of the current entry.
            Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites that aapt v1 with the API 29 framework needs for resources made for aapt2. */
    static void fixResources(Path res, Path frameworkRes) throws IOException {
        loadFramework(frameworkRes);
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        Pattern version = Pattern.compile("-v(\\d+)");
        Pattern androidRef = Pattern.compile("@android:(\\w+)/(\\w+)");
        for (Path dir : dirs) {
            String dn = dir.getFileName().toString();
            Matcher vm = version.matcher(dn);
            // Dirs qualified -v30 or higher are late: values-v31 gives 31, so true; values-v29 and
            // plain values are not.
            boolean late = vm.find() && Integer.parseInt(vm.group(1)) >= 30;
            List<Path> files;
            try (Stream<Path> s = Files.list(dir)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
            for (Path f : files) {
                String text = Files.readString(f, StandardCharsets.UTF_8);
                String orig = text;
                if (late) {
                    Matcher m = androidRef.matcher(text);
                    boolean missing = false;
                    while (m.find()) if (!frameworkNames.contains(m.group(1) + "/" + m.group(2))) missing = true;
                    // The file is deleted whole and the loop goes on with the next file of that
                    // dir.
                    if (missing) { Files.delete(f); continue; }
                }
                if (dn.startsWith("values")) {
                    // A self-closing <id name="x"/> becomes <item type="id" name="x"/>.
                    text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // A self-closing android: attr declaration is kept only when frameworkAttrs
                    // has that name; <attr name="android:foo"/> vanishes if foo is missing.
                    Matcher m = Pattern.compile("<attr\\s+name=\"android:(\\w+)\"\\s*/>").matcher(text);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        // quoteReplacement keeps a $ or backslash in the matched text literal.
                        m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
                    }
                    m.appendTail(sb);
                    text = sb.toString();
                }
                // Only files whose text changed are written back.
                if (!text.equals(orig)) Files.writeString(f, text, StandardCharsets.UTF_8);
            }
        }
    }

    static void loadFramework(Path frameworkRes) throws IOException {
        // Both sets are filled together, so a non-null frameworkAttrs means the dump already ran.
        if (frameworkAttrs != null) return;
        frameworkAttrs = new HashSet<>();
        frameworkNames = new HashSet<>();
        // stderr is merged into the read stream, so the process cannot stall on a full error pipe.
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\w+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = spec.matcher(l);
                if (m.find()) {
                    frameworkNames.add(m.group(1) + "/" + m.group(2));
                    if (m.group(1).equals("attr")) frameworkAttrs.add(m.group(2));
                }
            }
        }
        // Waiting comes after the output is read to its end, which keeps a full pipe from blocking
        // both sides.
        try { p.waitFor(); } catch (InterruptedException e) { throw new IOException(e); }
    }

    /** The main manifest with the children of the test manifest's application appended. */
    static Path mergeManifest() throws IOException {
        // A missing test manifest, or one without an application body, leaves the main text as it
        // is.
        String main = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        Path test = base.resolve("src/test/AndroidManifest.xml");
        if (Files.exists(test)) {
            // DOTALL lets the match span lines; the greedy group runs to the last </application>.
            Matcher m = Pattern.compile("<application[^>]*>(.*)</application>", Pattern.DOTALL).matcher(Files.readString(test));
            if (m.find()) {
                String children = m.group(1);
                // With an open application element the children go before its closing tag; a
                // self-closing one is expanded into an open and close pair around them.
                if (main.contains("</application>")) {
                    main = main.replace("</application>", children + "</application>");
                } else {
                    // quoteReplacement stops a $ or backslash in the children being read as a
                    // group reference.
                    main = main.replaceFirst("<application([^>]*)/>", "<application$1>" + Matcher.quoteReplacement(children) + "</application>");
                }
            }
        }
        Path out = target.resolve("android/AndroidManifest.xml");
        Files.createDirectories(out.getParent());
        // Writing only on change keeps the file's modification time steady across runs.
        if (!Files.exists(out) || !Files.readString(out).equals(main)) Files.writeString(out, main);
        return out;
    }

    static void deleteTree(Path p) throws IOException {
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is empty when
            // deleted.
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
