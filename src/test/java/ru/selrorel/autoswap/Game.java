/*
 * Runs the example host inside the test JVM through reflection, feeding it a script and capturing
 * everything it prints, standard error included. A new class loader over the test class path, with
 * the platform loader as its parent, is what keeps one run's static state out of the next. session
 * builds the script from an expected transcript and compares the output with log lines removed.
 */
package ru.selrorel.autoswap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Starts the example host, game.GameHost, with a script, as a fresh game each time: its classes
 * are loaded anew, so no static state carries over from another run.
 */
public final class Game {
    private Game() {
    }

    /**
     * What the game printed, the mod's log lines included.
     */
    public static String play(String loader, Path gameDir, String script) throws Exception {
        return play(loader, gameDir, script, () -> { });
    }

    /**
     * As play, with a "pause" line in the script running atPause instead of reaching the game.
     */
    public static String play(String loader, Path gameDir, String script, Runnable atPause) throws Exception {
        // A line that is exactly "pause" runs atPause, and the next line is returned instead, so
        // the host never echoes or plays it.
        BufferedReader in = new BufferedReader(new StringReader(script)) {
            @Override
            public String readLine() throws java.io.IOException {
                String line = super.readLine();
                if ("pause".equals(line)) {
                    atPause.run();
                    line = super.readLine();
                }
                return line;
            }
        };
        // Rebuilds the current class path as URLs so the new loader sees the same jars and
        // directories.
        URL[] classpath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(entry -> {
                    try {
                        return Path.of(entry).toUri().toURL();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }).toArray(URL[]::new);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        PrintStream err = System.err;
        // Standard error goes into the same buffer, so whatever is logged there appears in the
        // returned text. The finally block restores it even when the run throws.
        System.setErr(out);
        // The parent is the platform loader, not the application loader, so the game and mod
        // classes are loaded again rather than shared with this test's copies.
        try (URLClassLoader classes = new URLClassLoader(classpath, ClassLoader.getPlatformClassLoader())) {
            classes.loadClass("game.GameHost").getMethod("run", String[].class, BufferedReader.class, PrintStream.class)
                    .invoke(null, new String[] {loader, "--gameDir", gameDir.toString()}, in, out);
        } finally {
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Plays the lines of an expected session that start with "> " and checks that the game
     * printed exactly that session, its log lines left out.
     */
    public static void session(String loader, Path gameDir, String expected) throws Exception {
        // Only "> " lines become the script. The other expected lines are used only in the
        // comparison.
        String script = expected.lines().filter(line -> line.startsWith("> ")).map(line -> line.substring(2))
                .collect(Collectors.joining("\n"));
        String printed = play(loader, gameDir, script).lines().filter(line -> !line.startsWith("[main]"))
                .collect(Collectors.joining("\n"));
        // Both sides are stripped, so leading or trailing blank lines and the text block's final
        // newline don't count.
        assertEquals(expected.strip(), printed.strip());
    }

    public static String config(Path gameDir) throws Exception {
        return Files.readString(gameDir.resolve("config").resolve("autoswap.json"));
    }
}
