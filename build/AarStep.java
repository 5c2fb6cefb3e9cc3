/*
 * Prepares AAR dependencies for compilation in two cached phases, each skipped when its SHA-256
 * stamp file still matches. main reads the two AAR lists, unpacks every AAR, then copies their
 * jars' classes and merges their service files. It then runs aapt over rewritten copies of the
 * app's and the libraries' res folders and turns aapt's R.txt into R sources for several packages.
 * The static base, target and unpacked paths are set at the start of main, and the helpers read
 * them, so main must run first.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The build's AAR step (run by exec-maven-plugin before compiling): unpacks the AARs that Maven
 * resolved, puts their classes on the class path (target/classes, test-only ones in
 * target/test-classes), runs Debian's aapt over the app's and the AARs' resources (target/resources.ap_
 * for Robolectric) and writes the R classes the app and its libraries use.
 * Arguments: project base dir, build dir.
 */
public class AarStep {
    /**
     * Framework resource package given to aapt with -I, so android: attributes and resources
     * resolve against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Set once at the start of main; unpack reads unpacked and writeRClasses reads target.
     */
    static Path base, target, unpacked;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        unpacked = target.resolve("aars");
        List<Path> main = readList(target.resolve("aars-main.txt"));
        List<Path> test = new ArrayList<>(readList(target.resolve("aars-test.txt")));
        // An AAR listed in both files counts as main only, so its classes are not copied twice.
        test.removeAll(main);
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        Map<Path, Path> dirs = new LinkedHashMap<>();
        for (Path aar : concat(main, test)) dirs.put(aar, unpack(aar));

        // Classes: AAR classes and R stay in target/classes; everything else there is the last build's own output.
        String aarKey = hash(main.toString() + test);
        Path keep = target.resolve("aar-classes.txt");
        Path stamp = target.resolve("aar-classes.stamp");
        Set<String> kept = new HashSet<>();
        // The cached copy is reused only when the AAR set is unchanged and every file recorded
        // last time still exists under classes; one missing file redoes the whole copy.
        if (Files.exists(stamp) && Files.readString(stamp).equals(aarKey) && Files.exists(keep)
                && Files.readAllLines(keep).stream().allMatch(f -> Files.exists(classes.resolve(f)))) {
            kept.addAll(Files.readAllLines(keep));
        } else {
            Map<String, StringBuilder> services = new TreeMap<>();
            // Only main AAR files are recorded as kept; test AAR classes go to test-classes, which
            // cleanOwnClasses never touches.
            for (Path aar : main) kept.addAll(copyClasses(dirs.get(aar), classes, services));
            for (Path aar : test) copyClasses(dirs.get(aar), testClasses, services);
            // Service files from main and test AARs alike are merged and written under classes,
            // and recorded so the cleanup keeps them.
            for (Map.Entry<String, StringBuilder> e : services.entrySet()) {
                Path f = classes.resolve("META-INF/services/" + e.getKey());
                Files.createDirectories(f.getParent());
                Files.writeString(f, e.getValue().toString());
                kept.add(classes.relativize(f).toString());
            }
            Files.write(keep, kept);
            Files.writeString(stamp, aarKey);
        }
        // Runs on both paths, so every file in classes that no AAR wrote is deleted before
        // compiling.
        cleanOwnClasses(classes, kept);

        // Resources and R: only when the manifest, res, assets or the AAR set changed.
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res"), assets = base.resolve("src/main/assets");
        // treeStamp folds path, size and modification time of every file in, so touching any
        // resource, asset, the manifest or the build folder changes the key.
        String resKey = hash(aarKey + treeStamp(res) + treeStamp(assets) + treeStamp(manifest) + treeStamp(base.resolve("build")));
        Path resStamp = target.resolve("res.stamp");
        // Skipped only if the key matches and the resource package aapt wrote is still there.
        if (Files.exists(resStamp) && Files.readString(resStamp).equals(resKey) && Files.exists(target.resolve("resources.ap_"))) return;

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-F", target.resolve("resources.ap_").toString()));
        Path gen = target.resolve("aapt-gen");
        Files.createDirectories(gen);
        // --output-text-symbols makes aapt write R.txt into target, which writeRClasses reads
        // afterwards.
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", target.toString()));
        // The app's res is copied without the library rewrites; only qualifier folders for API 30
        // and up are dropped.
        Path appRes = fixRes(res, target.resolve("res-fixed/app"), false);
        cmd.addAll(List.of("-S", appRes.toString()));
        Map<String, Path> libRTxt = new LinkedHashMap<>();
        for (Path aar : main) {
            Path dir = dirs.get(aar);
            String pkg = manifestPackage(dir);
            // Keyed by package, so a later AAR with the same manifest package replaces the earlier
            // R.txt.
            if (Files.exists(dir.resolve("R.txt")) && pkg != null) libRTxt.put(pkg, dir.resolve("R.txt"));
            if (Files.isDirectory(dir.resolve("res")) && hasFiles(dir.resolve("res"))) {
                // Each copy is named after the AAR's unpack folder, so copies of different AARs
                // don't overwrite each other.
                Path fixed = fixRes(dir.resolve("res"), target.resolve("res-fixed/" + dir.getFileName()), true);
                cmd.addAll(List.of("-S", fixed.toString()));
            }
        }
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            // With AAPT_LENIENT set, a failed aapt run keeps the last good R and resources.ap_.
            if (System.getenv("AAPT_LENIENT") == null) throw new IllegalStateException("aapt failed");
            System.err.println("error: aapt failed; keeping the last R");
            return;
        }

        writeRClasses(target.resolve("R.txt"), libRTxt, dirs.values(), res);
        // The stamp is written only after a successful run, so a lenient failure retries on the
        // next build.
        Files.writeString(resStamp, resKey);
    }

    /**
     * The file holds paths joined by the platform path separator, for example "a.aar:b.aar" on
     * Unix gives two paths; a missing or blank file gives an empty list.
     */
    static List<Path> readList(Path f) throws IOException {
        if (!Files.exists(f)) return List.of();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static <T> List<T> concat(List<T> a, List<T> b) { List<T> l = new ArrayList<>(a); l.addAll(b); return l; }

    /**
     * The unpack folder is named after the file name without its .aar suffix; a folder holding the
     * .done marker is reused as is.
     */
    static Path unpack(Path aar) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = unpacked.resolve(name);
        if (Files.exists(dir.resolve(".done"))) return dir;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path would fall outside the unpack folder are skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
            }
        }
        // Written only after every entry is extracted, so an interrupted unpack is redone in full
        // on the next build.
        Files.writeString(dir.resolve(".done"), "");
        return dir;
    }

    /**
     * Copies every entry of classes.jar and of each jar in libs into dest and returns the entry
     * names it wrote, which main keeps as paths relative to classes.
     */
    static List<String> copyClasses(Path dir, Path dest, Map<String, StringBuilder> services) throws IOException {
        List<String> written = new ArrayList<>();
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) {
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory()) continue;
                    String n = e.getName();
                    if (n.startsWith("META-INF/services/")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            // 18 is the length of "META-INF/services/", so the key is the service
                            // interface name; each jar's file is appended and ends with a newline.
                            services.computeIfAbsent(n.substring(18), k -> new StringBuilder())
                                    .append(new String(in.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                        }
                        continue;
                    }
                    // Other META-INF entries are left out, except Kotlin module files, which the
                    // Kotlin compiler reads to find top-level functions.
                    if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
                    Path out = dest.resolve(n).normalize();
                    if (!out.startsWith(dest)) continue;
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                    written.add(n);
                }
            }
        }
        return written;
    }

    /** Deletes the last build's own classes (Hilt would otherwise find its old aggregation classes), keeping AAR classes and R. */
    static void cleanOwnClasses(Path classes, Set<String> kept) throws IOException {
        try (Stream<Path> s = Files.walk(classes)) {
            // The paths are collected before deleting so the walk does not run over files it
            // removes; empty folders are left behind.
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = classes.relativize(f).toString();
                if (!kept.contains(rel)) Files.delete(f);
            }
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        // True if any regular file exists at any depth, so a res folder holding only empty
        // subfolders is not passed to aapt.
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String manifestPackage(Path dir) throws IOException {
        Path m = dir.resolve("AndroidManifest.xml");
        if (!Files.exists(m)) return null;
        // Takes the first package="..." in the manifest text; null when the attribute is missing.
        Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Matches a -vNN qualifier at the end or followed by another qualifier: "values-v31" and
     * "values-night-v30" give 31 and 30, "drawable-v21" gives 21.
     */
    static final Pattern HIGH_API = Pattern.compile("-v(\\d+)(?:-|$)");

    /** Copies a res folder with the rewrites aapt v1 and the API 29 framework need. */
    static Path fixRes(Path src, Path dest, boolean library) throws IOException {
        // The copy is rebuilt from scratch so files removed from src don't linger; a missing src
        // gives an empty folder.
        if (Files.exists(dest)) deleteTree(dest);
        Files.createDirectories(dest);
        if (!Files.isDirectory(src)) return dest;
        // Macros are gathered from every values folder first, so a file can use a macro defined in
        // any other.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                    Matcher m = macro.matcher(Files.readString(f));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
        }
        try (Stream<Path> dirs = Files.list(src)) {
            for (Path d : dirs.collect(Collectors.toList())) {
                String q = d.getFileName().toString();
                Matcher api = HIGH_API.matcher(q);
                // Folders for API 30 and up are dropped whole.
                if (api.find() && Integer.parseInt(api.group(1)) >= 30) continue;
                try (Stream<Path> files = Files.list(d)) {
                    for (Path f : files.collect(Collectors.toList())) {
                        // Only one level of files is read per qualifier folder.
                        Path out = dest.resolve(q).resolve(f.getFileName().toString());
                        Files.createDirectories(out.getParent());
                        // Non-XML files are copied byte for byte.
                        if (!f.toString().endsWith(".xml")) { Files.copy(f, out); continue; }
                        String x = Files.readString(f);
                        if (library) {
                            // Up to three passes, so a macro whose value is itself a macro
                            // reference resolves up to three levels deep; a match must end with <
                            // or " so @macro/foo does not replace inside @macro/foobar.
                            for (int i = 0; i < 3 && x.contains("@macro/"); i++)
                                for (Map.Entry<String, String> e : macros.entrySet()) x = x.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
                            if (q.startsWith("values")) {
                                // Macro definitions are removed once their uses are inlined.
                                x = x.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                                // Both the empty and the self-closing id tag become an id item.
                                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                                // Format is removed from attributes that refer to android: ones,
                                // in either attribute order.
                                x = x.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                                x = x.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                                // A dimension written as a percentage becomes a fraction item, for
                                // example <dimen name="x">50%</dimen> becomes <item type="dimen"
                                // format="fraction" name="x">50%</item>.
                                x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                                // In the file that declares ColorStateListItem, the android:lStar
                                // entry is removed, since the framework given with -I does not
                                // define it.
                                if (x.contains("name=\"ColorStateListItem\"")) x = x.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                            } else if (q.startsWith("layout")) {
                                // Layouts get @+id, so an id referenced before any file declares
                                // it is still created.
                                x = x.replace("\"@id/", "\"@+id/");
                            }
                        }
                        Files.writeString(out, x);
                    }
                }
            }
        }
        return dest;
    }

    static void deleteTree(Path p) throws IOException {
        // Deepest paths first, so each folder is empty by the time it is deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
    }

    /** Writes R for the app (every symbol), each library package its classes reference (its own R.txt's symbols), and the
     *  app's own resources for com.veltato.bike.connection and com.appdoit.utils. */
    static void writeRClasses(Path rTxt, Map<String, Path> libRTxt, Collection<Path> aarDirs, Path appRes) throws IOException {
        Map<String, String> all = new LinkedHashMap<>(); // "type name" -> line
        for (String line : Files.readAllLines(rTxt)) {
            // An R.txt line is "int|int[] type name value"; the limit of 4 keeps an array value
            // such as "{ 0x7f010001, 0x7f010002 }" in one field.
            String[] t = line.split(" ", 4);
            if (t.length == 4) all.put(t[1] + " " + t[2], line);
        }
        // android:lStar is gone from ColorStateListItem (API 29 framework): its index points at the app attr lStar.
        String lStar = all.get("styleable ColorStateListItem_lStar");
        if (lStar != null && !all.containsKey("styleable ColorStateListItem_android_lStar"))
            all.put("styleable ColorStateListItem_android_lStar", lStar.replace("ColorStateListItem_lStar", "ColorStateListItem_android_lStar"));

        Path out = target.resolve("generated-sources/r");
        // Cleared first so R classes for packages no longer referenced disappear.
        if (Files.exists(out)) deleteTree(out);
        writeR(out, "com.veltato.bike", all.values());

        Set<String> referenced = new HashSet<>();
        Pattern ref = Pattern.compile("([a-zA-Z0-9_/]+)/R\\$[a-z]+");
        for (Path dir : aarDirs) {
            Path jar = dir.resolve("classes.jar");
            if (!Files.exists(jar)) continue;
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (!e.getName().endsWith(".class")) continue;
                    try (InputStream in = zip.getInputStream(e)) {
                        // ISO-8859-1 maps each byte to one char, so class files decode without
                        // loss and class references like "androidx/appcompat/R$styleable" can be
                        // matched, giving the package "androidx.appcompat".
                        Matcher m = ref.matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
                        while (m.find()) referenced.add(m.group(1).replace('/', '.'));
                    }
                }
            }
        }
        List<String> ids = all.entrySet().stream().filter(e -> e.getKey().startsWith("id ")).map(Map.Entry::getValue).collect(Collectors.toList());
        for (Map.Entry<String, Path> lib : libRTxt.entrySet()) {
            // Libraries whose R no class references get no R class, and the app package is written
            // just above.
            if (!referenced.contains(lib.getKey()) || lib.getKey().equals("com.veltato.bike")) continue;
            Map<String, String> own = new LinkedHashMap<>();
            for (String line : Files.readAllLines(lib.getValue())) {
                String[] t = line.split(" ", 4);
                // Only symbols the app's R.txt also has are kept, with the app's values, so
                // library and app code agree on every number.
                if (t.length == 4 && all.containsKey(t[1] + " " + t[2])) own.put(t[1] + " " + t[2], all.get(t[1] + " " + t[2]));
            }
            // The alias exists here whenever ColorStateListItem_lStar does, since the code above
            // adds it in that case.
            if (own.containsKey("styleable ColorStateListItem_lStar")) own.put("styleable ColorStateListItem_android_lStar", all.get("styleable ColorStateListItem_android_lStar"));
            // Every id from the app's R is added to each library R, keeping the library's own
            // lines where both have one.
            for (String id : ids) own.putIfAbsent(id.split(" ", 4)[1] + " " + id.split(" ", 4)[2], id);
            writeR(out, lib.getKey(), own.values());
        }
        Set<String> appOwn = appResourceNames(appRes);
        // These two packages get the app's own resources plus all ids, not the full symbol set.
        List<String> appLines = all.entrySet().stream().filter(e -> appOwn.contains(e.getKey()) || e.getKey().startsWith("id "))
                .map(Map.Entry::getValue).collect(Collectors.toList());
        writeR(out, "com.veltato.bike.connection", appLines);
        writeR(out, "com.appdoit.utils", appLines);
    }

    /** "type name" of every resource the app's own res folder defines. */
    static Set<String> appResourceNames(Path res) throws IOException {
        Set<String> names = new HashSet<>();
        if (!Files.isDirectory(res)) return names;
        Pattern value = Pattern.compile("<(string|color|dimen|bool|integer|array|string-array|integer-array|style|item)\\b([^>]*)>");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // The folder name up to its first dash gives the type, for example
                // drawable-hdpi/icon.9.png yields "drawable icon".
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String file = f.getFileName().toString();
                if (!dir.equals("values")) { names.add(dir + " " + file.substring(0, file.indexOf('.') < 0 ? file.length() : file.indexOf('.'))); continue; }
                Matcher m = value.matcher(Files.readString(f));
                while (m.find()) {
                    Matcher n = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(2));
                    if (!n.find()) continue;
                    String type = m.group(1);
                    Matcher t = Pattern.compile("type=\"([^\"]+)\"").matcher(m.group(2));
                    // An item tag takes its type from the type attribute and is skipped without
                    // one.
                    if (type.equals("item")) { if (!t.find()) continue; type = t.group(1); }
                    if (type.endsWith("array")) type = "array";
                    // Dots in names become underscores, as in R, so style Theme.App yields "style
                    // Theme_App".
                    names.add(type + " " + n.group(1).replace('.', '_'));
                }
            }
        }
        return names;
    }

    static void writeR(Path out, String pkg, Collection<String> lines) throws IOException {
        // TreeMap orders the nested classes by type name, and each symbol line becomes one field
        // with its value text copied verbatim.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] t = line.split(" ", 4);
            String decl = t[0].equals("int[]")
                    ? "public static final int[] " + t[2] + " = " + t[3] + ";"
                    : "public static final int " + t[2] + " = " + t[3] + ";";
            types.computeIfAbsent(t[1], k -> new StringBuilder()).append("    ").append(decl).append('\n');
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** Written by the build's AAR step from aapt's R.txt. */\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet())
            sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        sb.append("}\n");
        Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    static String treeStamp(Path p) throws IOException {
        // "-" stands for a missing path; a single file walks to itself, so the manifest is stamped
        // like a folder.
        if (!Files.exists(p)) return "-";
        StringBuilder sb = new StringBuilder();
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                sb.append(f).append(Files.size(f)).append(Files.getLastModifiedTime(f).toMillis());
        }
        return sb.toString();
    }

    static String hash(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        // Lowercase hex of the SHA-256 digest of the UTF-8 bytes; the stamps store this string.
        return HexFormat.of().formatHex(d);
    }
}
