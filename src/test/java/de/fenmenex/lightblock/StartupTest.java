/*
 * Covers plug-in start and stop: a missing config.json is written with the default limit and a
 * limit of 0 is raised to 1, a version-3 data.json is backed up and rewritten in the version-4
 * shape, and data.json is saved when the server stops.
 */
package de.fenmenex.lightblock;

import static de.fenmenex.lightblock.TestServer.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.HytaleServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupTest {

    @Test
    void freshServerWritesDefaultConfigAndRaisesZeroLimitToOne(@TempDir Path dir) throws Exception {
        String out = TestServer.run(dir, "join Ann", "Ann /glight list");
        assertPrinted(out, "v4.0.0 loaded - max lights per player: 100",
                "[Ann] Lights placed: 0 / 100 (100 remaining). /glight opens the menu.");
        assertFalse(out.contains("WARNING"), out);
        assertEquals(100, JsonParser.parseString(TestServer.read(dir, "config.json"))
                .getAsJsonObject().get("maxLightsPerPlayer").getAsInt());

        // The second run reuses the same folder, so it reads this edited config; TestServer.run
        // with no lines just starts and stops, which is enough for the startup log line.
        TestServer.write(dir, "config.json", "{\"maxLightsPerPlayer\": 0}");
        assertPrinted(TestServer.run(dir), "max lights per player: 1");
    }

    @Test
    void v3DataIsBackedUpRewrittenAsV4AndGetsItsWorldWhereTheLightStands(@TempDir Path dir) throws Exception {
        String uuid = HytaleServer.uuidOf("Cal").toString();
        // Version 3 kept a plain map from uuid to coordinate arrays; [1,64,2] becomes an entry
        // without a world and [9], lacking three numbers, is dropped.
        String v3 = "{\"" + uuid + "\":[[1,64,2],[9]]}";
        TestServer.write(dir, "data.json", v3);

        TestServer s = new TestServer(dir);
        // The backup and rewrite happen as soon as the plug-in loads in the TestServer
        // constructor, before any console line runs.
        assertEquals(v3, TestServer.read(dir, "data.json.pre_v4"));
        JsonObject data = JsonParser.parseString(TestServer.read(dir, "data.json")).getAsJsonObject();
        assertEquals(4, data.get("version").getAsInt());
        assertEquals("[{\"x\":1,\"y\":64,\"z\":2}]", data.getAsJsonObject("lights").get(uuid).toString());

        s.lines("join Cal", "Cal /give Cal FenmenexLightBlock", "Cal place FenmenexLightBlock 1 64 2", "Cal /glight");
        assertFalse(s.output().contains("world unknown"), s.output());
        // After Cal places a crystal at the same spot, both entries carry "w":"default": the entry
        // without a world takes the world where its block now stands, and the menu no longer shows
        // any row of unknown world.
        assertEquals("[{\"w\":\"default\",\"x\":1,\"y\":64,\"z\":2},{\"w\":\"default\",\"x\":1,\"y\":64,\"z\":2}]",
                JsonParser.parseString(TestServer.read(dir, "data.json")).getAsJsonObject()
                        .getAsJsonObject("lights").get(uuid).toString());
        s.server.stop();
    }

    @Test
    void stopSavesDataJson(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir);
        s.lines("join Dan");
        // A join alone leaves no data.json on disk; the file appears only once stop unloads the
        // plug-in.
        assertFalse(Files.exists(TestServer.file(dir, "data.json")));
        s.server.stop();
        assertEquals(4, JsonParser.parseString(TestServer.read(dir, "data.json"))
                .getAsJsonObject().get("version").getAsInt());
    }
}
