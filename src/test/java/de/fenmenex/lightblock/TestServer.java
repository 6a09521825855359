package de.fenmenex.lightblock;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Drives the stand-in server in-process with console lines, as the README's start command does. */
final class TestServer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final HytaleServer server;

    TestServer(Path dir) throws Exception {
        // The plug-in keeps its config in a static field; each server starts as in a fresh JVM.
        FenmenexLightBlock.config = new FenmenexLightBlock.LightBlockConfig();
        // Autoflush sends each printed line straight into the buffer that output() reads.
        server = new HytaleServer(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines, then stops the server; returns all it printed. */
    static String run(Path dir, String... lines) throws Exception {
        TestServer s = new TestServer(dir);
        s.lines(lines);
        s.server.stop();
        return s.output();
    }

    void lines(String... lines) throws InterruptedException {
        for (String line : lines) {
            // Each line waits for the work it queued, so the next line sees its effects.
            server.execute(line);
        }
    }

    String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    static Path file(Path dir, String name) {
        // Must match the folder the server builds from manifest.json, mods/<Group>_<Name>.
        return dir.resolve("mods/Fenmenex_LightBlock").resolve(name);
    }

    static String read(Path dir, String name) throws IOException {
        return Files.readString(file(dir, name));
    }

    static void write(Path dir, String name, String text) throws IOException {
        Files.createDirectories(file(dir, name).getParent());
        Files.writeString(file(dir, name), text);
    }

    static void assertPrinted(String out, String... expected) {
        for (String e : expected) {
            // A substring check: an expected text may span several lines, and the order of the
            // expected texts is not checked.
            assertTrue(out.contains(e), "expected \"" + e + "\" in:\n" + out);
        }
    }
}
