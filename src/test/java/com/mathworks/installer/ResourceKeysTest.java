package com.mathworks.installer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

import org.junit.jupiter.api.Test;

/**
 * Every resource key that a built installer class reads with getString(...) must be in RES_Installer or
 * RES_Installer_notranslation. Built classes: the *.java files under src/main/java/com/mathworks/installer.
 * A key is a string literal in the call or a name assigned string literals
 * (constants such as WELCOME_TITLE); a key built at run time (prefix + value) needs a bundle key with that prefix.
 */
class ResourceKeysTest {
    private static final String LIT = "\"(?:[^\"\\\\]|\\\\.)*\"";
    private static final Pattern ASSIGN = Pattern.compile("\\b(\\w+)\\s*=\\s*((?:" + LIT + "\\s*\\+?\\s*)+);");
    private static final Pattern IDENT = Pattern.compile("(?<![\\w.\"])(?:\\w+\\.)*([A-Za-z_]\\w*)\\b(?!\\s*\\()");
    private static final String CHR = "'(?:[^'\\\\]|\\\\.)*'";
    private static final Pattern COMMENT = Pattern.compile("//[^\n]*|/\\*(?s:.*?)\\*/|" + LIT + "|" + CHR);

    @Test
    void everyKeyReadByTheBuiltClassesIsInTheBundles() throws IOException {
        Set<String> present = Stream.of("RES_Installer", "RES_Installer_notranslation")
            .flatMap(n -> ResourceBundle.getBundle("com.mathworks.installer.resources." + n).keySet().stream())
            .collect(Collectors.toSet());
        List<String> problems = check(builtSources(Path.of(System.getProperty("basedir", "."))), present);
        assertTrue(problems.isEmpty(), problems.size() + " resource key problem(s):\n" + String.join("\n", problems));
    }

    /** The installer sources that the build compiles. */
    static List<Path> builtSources(Path root) throws IOException {
        try (Stream<Path> s = Files.walk(root.resolve("src/main/java/com/mathworks/installer"))) {
            return s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
    }

    /** The problems (file: key) of the keys read by {@code sources} that {@code present} lacks. */
    static List<String> check(List<Path> sources, Set<String> present) throws IOException {
        Map<Path, String> codes = new LinkedHashMap<>();
        Map<Path, Map<String, List<String>>> names = new HashMap<>();
        Map<String, List<String>> allNames = new HashMap<>();
        for (Path file : sources) {
            codes.put(file, COMMENT.matcher(Files.readString(file)).replaceAll(m -> m.group().startsWith("/") ? " "
                : Matcher.quoteReplacement(m.group())));
            for (Matcher a = ASSIGN.matcher(codes.get(file)); a.find(); ) {
                String value = String.join("", literals(a.group(2)));
                names.computeIfAbsent(file, f -> new HashMap<>()).computeIfAbsent(a.group(1), k -> new ArrayList<>()).add(value);
                allNames.computeIfAbsent(a.group(1), k -> new ArrayList<>()).add(value);
            }
        }
        List<String> problems = new ArrayList<>();
        codes.forEach((file, code) -> {
            // the code with its literals blanked out, to find the ')' that ends each getString( call
            String blank = Pattern.compile(LIT + "|" + CHR).matcher(code).replaceAll(m -> "_".repeat(m.group().length()));
            for (int i = code.indexOf("getString("); i >= 0; i = code.indexOf("getString(", i + 1)) {
                String arg = code.substring(i + 10, close(blank, i + 9)).trim();
                String bare = arg.replaceAll(LIT, "\"\"");
                List<String> keys = new ArrayList<>(literals(arg));
                String prefix = null;
                for (Matcher id = IDENT.matcher(bare); id.find(); ) {
                    List<String> values = names.getOrDefault(file, Map.of()).getOrDefault(id.group(1), allNames.get(id.group(1)));
                    if (values != null) {
                        keys.addAll(values);
                    } else if (bare.contains("+") && prefix == null) {
                        prefix = String.join("", keys); // built at run time: prefix + value
                    }
                }
                String p = prefix;
                if (p != null && present.stream().noneMatch(k -> k.startsWith(p))) {
                    problems.add(file + ": no key starts with \"" + p + "\" for getString(" + arg + ")");
                } else if (p == null && keys.isEmpty()) {
                    problems.add(file + ": no key found for getString(" + arg + ")");
                }
                keys.stream().filter(k -> p == null && !present.contains(k)).forEach(k -> problems.add(file + ": " + k));
            }
        });
        return problems;
    }

    private static List<String> literals(String s) {
        return Pattern.compile(LIT).matcher(s).results().map(r -> r.group().substring(1, r.group().length() - 1))
            .collect(Collectors.toList());
    }

    /** Index of the ')' that closes the '(' at {@code open}. */
    private static int close(String s, int open) {
        for (int i = open, depth = 0; i < s.length(); i++) {
            depth += s.charAt(i) == '(' ? 1 : s.charAt(i) == ')' ? -1 : 0;
            if (depth == 0) {
                return i;
            }
        }
        return s.length();
    }
}
