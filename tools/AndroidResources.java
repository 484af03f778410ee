/*
 * Each AAR from target/aars is unpacked into target/aar/NAME, its rewritten res goes to
 * target/aar-res/NAME and is added as one more -S after the app's own res, and its assets are
 * merged into target/assets, all feeding a single aapt run. Only after aapt exits with 0 does main
 * read target/R.txt and build R classes from it. Those R classes are written only for AAR packages
 * that shipped both a package attribute and an R.txt. The helpers share no state and pass paths
 * and the symbol map between them.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (generate-sources) for the Android side of the Maven build: unpacks the AARs that
 * maven-dependency-plugin copied to target/aars (classes into target/classes, res and assets for
 * aapt) and target/test-aars (classes into target/test-classes), rewrites the few AAR resources
 * that Debian's aapt v1 rejects, runs aapt over the app's and the AARs' resources, and writes
 * each AAR package's R class from its R.txt with the values aapt gave.
 *
 * Run: java tools/AndroidResources.java PROJECT_DIR
 */
public class AndroidResources {

    /**
     * Passed to aapt with -I, so references to android: resources resolve against the framework
     * package.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Group 1 is the API level of a folder qualifier such as "values-v31" (31); fixResources skips
     * folders where it exceeds 29, so "drawable-v21" is kept and "values-v31" is dropped.
     */
    static final Pattern HIGH_API = Pattern.compile(".*-v(\\d+)$");

    public static void main(String[] args) throws Exception {
        // With no argument, the working directory is taken as the project folder.
        Path base = Path.of(args.length > 0 ? args[0] : ".");
        Path target = base.resolve("target");
        Path unpacked = target.resolve("aar");
        Path assets = target.resolve("assets");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(assets);
        Files.createDirectories(gen);

        // Test AARs only contribute classes: each one is unpacked into its own temporary folder,
        // and its resources never reach aapt.
        unpackClasses(target.resolve("test-aars"), target.resolve("test-classes"), null);
        Map<String, Path> packages = new LinkedHashMap<>();
        // More -S arguments are appended per AAR below, so the app's res always comes first.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-A", assets.toString(), "--output-text-symbols", target.toString(),
                "-S", base.resolve("src/main/res").toString()));
        // list sorts by path, so the AAR order, and with it the -S order, is the same on every
        // run.
        for (Path aar : list(target.resolve("aars"))) {
            // For example, "appcompat-1.2.0.aar" becomes the folder name "appcompat-1.2.0".
            String name = aar.getFileName().toString().replace(".aar", "");
            Path dir = unpacked.resolve(name);
            unpackClasses(aar, target.resolve("classes"), dir);
            Path manifest = dir.resolve("AndroidManifest.xml");
            // An AAR whose manifest has no package attribute, or that has no R.txt, gets no
            // generated R. If two AARs declare the same package, the later R.txt replaces the
            // earlier one.
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (pkg.find() && Files.exists(dir.resolve("R.txt"))) {
                packages.put(pkg.group(1), dir.resolve("R.txt"));
            }
            // Files from different AARs that share a path overwrite each other, and the last AAR
            // in sorted order wins.
            copyTree(dir.resolve("assets"), assets);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                Path fixed = target.resolve("aar-res").resolve(name);
                fixResources(res, fixed);
                command.add("-S");
                command.add(fixed.toString());
            }
        }

        // aapt's output goes to the build console. A non-zero exit stops the build here, before a
        // missing or stale target/R.txt would be read.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Map<String, String> values = readSymbols(target.resolve("R.txt"));
        for (Map.Entry<String, Path> entry : packages.entrySet()) {
            // An AAR declaring this package gets no R.java from writeR.
            if (!entry.getKey().equals("hu.torlarix.register")) {
                writeR(entry.getKey(), entry.getValue(), values, gen);
            }
        }
    }

    /**
     * Returns an empty list for a missing folder, so callers need no existence check.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.sorted().toList();
        }
    }

    /** Unpacks classes.jar and libs/*.jar of one AAR (or each AAR in a folder) into classes, without R classes. */
    static void unpackClasses(Path aar, Path classes, Path unpackTo) throws IOException {
        // For a folder, each entry is handled recursively with a fresh temporary folder. For a
        // file, the whole AAR is unzipped without a filter.
        if (Files.isDirectory(aar)) {
            for (Path each : list(aar)) {
                unpackClasses(each, classes, Files.createTempDirectory("aar"));
            }
            return;
        }
        unzip(Files.newInputStream(aar), unpackTo, null);
        List<Path> jars = new ArrayList<>(List.of(unpackTo.resolve("classes.jar")));
        jars.addAll(list(unpackTo.resolve("libs")));
        for (Path jar : jars) {
            if (Files.exists(jar)) {
                // The filter drops "R.class" and "com/x/R$string.class" but keeps
                // "com/x/Rx.class". The AARs' R classes therefore come only from the sources that
                // writeR generates.
                unzip(Files.newInputStream(jar), classes, n -> n.endsWith(".class")
                        && !n.matches("(.*/)?R(\\$.*)?\\.class"));
            }
        }
    }

    /**
     * A null keep keeps every file entry.
     */
    static void unzip(InputStream in, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // An entry whose normalized path leaves the target folder, for example "../x", is
                // skipped, as are directory entries.
                Path out = to.resolve(e.getName()).normalize();
                if (e.isDirectory() || !out.startsWith(to) || (keep != null && !keep.test(e.getName()))) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Files.copy reads only up to the end of the current entry, because ZipInputStream
                // signals end of stream there.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Relative paths are kept, so from/a/b.png lands at to/a/b.png, replacing any
                // existing file.
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies an AAR's res, leaving out folders above API 29 and rewriting what aapt v1 rejects. */
    static void fixResources(Path res, Path fixed) throws IOException {
        // Only files directly inside each qualifier folder are copied, and non-XML files are
        // copied unchanged.
        for (Path folder : list(res)) {
            String name = folder.getFileName().toString();
            Matcher api = HIGH_API.matcher(name);
            if (api.matches() && Integer.parseInt(api.group(1)) > 29) {
                continue;
            }
            for (Path f : list(folder)) {
                Path out = fixed.resolve(name).resolve(f.getFileName().toString());
                Files.createDirectories(out.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String xml = Files.readString(f, StandardCharsets.UTF_8);
                // In values folders, `<id name="x"/>` and `<id name="x"></id>` become `<item
                // type="id" name="x"/>`, and `<dimen name="d">50%</dimen>` becomes an item of type
                // dimen with format fraction.
                if (name.startsWith("values")) {
                    xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<id name=\"([^\"]+)\"\\s*></id>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                                    "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    xml = fixStyleables(xml);
                } else {
                    // Elsewhere, such as in layouts, every "@id/ reference becomes "@+id/, which
                    // declares the id where it is used.
                    xml = xml.replaceAll("\"@id/", "\"@+id/");
                }
                Files.writeString(out, xml, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Non-greedy and with DOTALL, each match is exactly one declare-styleable block, even when it
     * spans several lines.
     */
    static final Pattern STYLEABLE = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>");
    /**
     * Group 1 is the attr name. The match ends at "/>" or at the first "</attr>".
     */
    static final Pattern ATTR = Pattern.compile("(?s)<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)");

    /**
     * Inside each declare-styleable, a second attr with the same name is removed, so `<attr
     * name="a" format="color"/><attr name="a"/>` keeps only the first. The seen set is reset per
     * block, so the same attr in two styleables survives in both. android: attrs lose their format
     * attribute. Text outside the blocks passes through via appendTail. quoteReplacement keeps any
     * "$" or "\" in the XML literal.
     */
    static String fixStyleables(String xml) {
        Matcher styleable = STYLEABLE.matcher(xml);
        StringBuilder out = new StringBuilder();
        while (styleable.find()) {
            Set<String> seen = new LinkedHashSet<>();
            Matcher attr = ATTR.matcher(styleable.group());
            StringBuilder body = new StringBuilder();
            while (attr.find()) {
                String text = attr.group();
                if (!seen.add(attr.group(1))) {
                    text = "";
                } else if (attr.group(1).startsWith("android:")) {
                    text = text.replaceAll("\\sformat=\"[^\"]*\"", "");
                }
                attr.appendReplacement(body, Matcher.quoteReplacement(text));
            }
            attr.appendTail(body);
            styleable.appendReplacement(out, Matcher.quoteReplacement(body.toString()));
        }
        styleable.appendTail(out);
        return out.toString();
    }

    /** Reads R.txt lines ("int type name value", "int[] styleable name { ... }") as type/name to value. */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // The limit of 4 keeps the spaces inside array values. "int[] styleable Foo {
            // 0x7f010000, 0x7f010001 }" gives the key "int[] styleable Foo" and the value "{
            // 0x7f010000, 0x7f010001 }". Lines with fewer than four words are ignored.
            String[] p = line.split(" ", 4);
            if (p.length == 4) {
                values.put(p[0] + " " + p[1] + " " + p[2], p[3]);
            }
        }
        return values;
    }

    /**
     * The AAR's own R.txt supplies only the keys, and the values come from aapt's combined table.
     * A key that aapt did not produce gets 0 or an empty array. Fields are grouped into one nested
     * class per type, in first-seen order. For package "com.example.lib", a line "int string
     * app_name ..." becomes `public static int app_name = <aapt value>;` inside class R.string,
     * written to gen/com/example/lib/R.java.
     */
    static void writeR(String pkg, Path rTxt, Map<String, String> values, Path gen) throws IOException {
        Map<String, StringBuilder> classes = new LinkedHashMap<>();
        for (String key : readSymbols(rTxt).keySet()) {
            String[] p = key.split(" ");
            String value = values.getOrDefault(key, p[0].equals("int") ? "0" : "{ }");
            classes.computeIfAbsent(p[1], t -> new StringBuilder())
                    .append("        public static ").append(p[0]).append(' ').append(p[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        classes.forEach((type, fields) -> java.append("    public static final class ").append(type)
                .append(" {\n").append(fields).append("    }\n"));
        java.append("}\n");
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, java.toString());
    }
}
