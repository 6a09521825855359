/*
 * Runs the light-crystal plug-in end to end through TestServer. Each test feeds console lines for
 * players joining, giving themselves crystals, placing them and issuing /glight subcommands, then
 * checks the printed chat lines, the block read back at a position, or the data.json left in the
 * data folder. Every test gets a fresh @TempDir, so counts start at zero unless a test writes
 * config.json or data.json first, and the default limit of 100 shows in the "/ 100" messages.
 */
package de.fenmenex.lightblock;

import static de.fenmenex.lightblock.TestServer.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.HytaleServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LightsTest {

    /**
     * Builds a line in which the player gives crystals to themselves; give("Eve", 1) yields "Eve
     * /give Eve FenmenexLightBlock --quantity=1", which the server treats as a command because its
     * second word starts with a slash.
     */
    private static String give(String name, int quantity) {
        return name + " /give " + name + " FenmenexLightBlock --quantity=" + quantity;
    }

    /**
     * Meant to be called after TestServer.run has returned, so the server has stopped and unloaded
     * the plug-in before the file is read.
     */
    private static JsonObject data(Path dir) throws Exception {
        return JsonParser.parseString(TestServer.read(dir, "data.json")).getAsJsonObject();
    }

    @Test
    void placedCrystalBecomesALightRecordedWithItsWorld(@TempDir Path dir) throws Exception {
        // The lights map is keyed by the owner's uuid, which uuidOf derives from the name alone,
        // so the test can compute Eve's key; each entry records its world under "w".
        String out = TestServer.run(dir, "join Eve", give("Eve", 1),
                "Eve place FenmenexLightBlock 3 64 4", "block default 3 64 4");
        // The block read back is FenmenexLightBlock_Light, not the placed item id, so a placed
        // crystal ends up as a different block type.
        assertPrinted(out, "block default 3 64 4 = FenmenexLightBlock_Light");
        assertEquals("[{\"w\":\"default\",\"x\":3,\"y\":64,\"z\":4}]",
                data(dir).getAsJsonObject("lights").get(HytaleServer.uuidOf("Eve").toString()).toString());
    }

    @Test
    void placementAtTheLimitIsCancelledWithAMessage(@TempDir Path dir) throws Exception {
        // Written before the server starts, this config caps each player at 1 light, so the second
        // placement is refused: that spot stays Empty and one of the two crystals is still held.
        TestServer.write(dir, "config.json", "{\"maxLightsPerPlayer\": 1}");
        String out = TestServer.run(dir, "join Fred", give("Fred", 2), "Fred place FenmenexLightBlock 1 64 1",
                "Fred place FenmenexLightBlock 2 64 1", "block default 2 64 1", "Fred inv");
        assertPrinted(out, "[Fred] Light limit reached (1 / 1). Remove a light first - /glight opens the menu.",
                "block default 2 64 1 = Empty", "[Fred] inventory: {FenmenexLightBlock=1}");
    }

    @Test
    void nameTrackerSavesTheNamesOfOnlinePlayers(@TempDir Path dir) throws Exception {
        // Nothing is placed; the 2500 ms wait gives delayed work time to record the names of
        // online players, which then appear in data.json under "names".
        TestServer.run(dir, "join Fay", "join Flo", "wait 2500");
        JsonObject names = data(dir).getAsJsonObject("names");
        assertEquals("Fay", names.get(HytaleServer.uuidOf("Fay").toString()).getAsString());
        assertEquals("Flo", names.get(HytaleServer.uuidOf("Flo").toString()).getAsString());
    }

    @Test
    void removeTakesTheNearestLightAndReturnsTheCrystal(@TempDir Path dir) throws Exception {
        // Gus stands at 38 64 5, 2 blocks from the light at 40 64 5 and 33 from the one at 5 64 5,
        // so remove takes the former. The count falls from 2 to 1, and the returned crystal is the
        // 1 left in the inventory, the other having been placed.
        String out = TestServer.run(dir, "join Gus", give("Gus", 2), "Gus place FenmenexLightBlock 5 64 5",
                "Gus place FenmenexLightBlock 40 64 5", "Gus at 38 64 5", "Gus /glight remove",
                "block default 40 64 5", "Gus inv");
        assertPrinted(out, "[Gus] Light at 40 64 5 removed - crystal returned. (1 / 100 placed)",
                "block default 40 64 5 = Empty", "[Gus] inventory: {FenmenexLightBlock=1}");
    }

    @Test
    void clearRemovesEveryLightInThisWorld(@TempDir Path dir) throws Exception {
        // Both lights are in world default, so clear removes 2 and returns both crystals: the list
        // then shows 0 / 100 and the inventory holds 2 again.
        String out = TestServer.run(dir, "join Hal", give("Hal", 2), "Hal place FenmenexLightBlock 5 64 5",
                "Hal place FenmenexLightBlock 9 64 5", "Hal /glight clear", "Hal /glight list", "Hal inv");
        assertPrinted(out, "[Hal] Removed 2 light(s) in default.", "[Hal] Lights placed: 0 / 100",
                "[Hal] inventory: {FenmenexLightBlock=2}");
    }

    @Test
    void opListsAnotherPlayersBudgetByName(@TempDir Path dir) throws Exception {
        // Ida waits 1500 ms after joining so her name is recorded before the op looks her up; the
        // lowercase --player=ida still finds her.
        String out = TestServer.run(dir, "join Ida", "wait 1500", give("Ida", 1),
                "Ida place FenmenexLightBlock 5 64 5", "join Jon", "op Jon", "Jon /glight list --player=ida");
        assertPrinted(out, "[Jon] Lights placed: 1 / 100 (99 remaining). /glight opens the menu.");
    }

    @Test
    void giveHandsAnOpSixteenCrystals(@TempDir Path dir) throws Exception {
        String out = TestServer.run(dir, "join Kim", "op Kim", "Kim /glight give", "Kim inv");
        assertPrinted(out, "[Kim] Gave 16 Light Crystals to Kim.", "[Kim] inventory: {FenmenexLightBlock=16}");
    }

    @Test
    void nonOpsAndUnknownNamesAreRefused(@TempDir Path dir) throws Exception {
        // Three refusals in one run: a non-op naming another player, an op naming someone never
        // seen, and a non-op using give; Lea's empty inventory shows that give handed out nothing.
        String out = TestServer.run(dir, "join Lea", "join Max", "op Max", "Lea /glight list --player=Max",
                "Max /glight clear --player=nobody", "Lea /glight give", "Lea inv");
        assertPrinted(out, "[Lea] Only OPs can manage other players' lights.",
                "[Max] Player 'nobody' not found (must have been online since the server started).",
                "[Lea] Only OPs can use /glight give.", "[Lea] inventory: {}");
    }

    @Test
    void removeKeepsLightsOutOfReachAndDropsLightsAlreadyGone(@TempDir Path dir) throws Exception {
        // At 1000 64 0 the area around the light counts as not loaded, so remove keeps the entry
        // and the count stays at 1.
        assertPrinted(TestServer.run(dir, "join Ned", give("Ned", 1), "Ned place FenmenexLightBlock 5 64 5",
                        "Ned at 1000 64 0", "Ned /glight remove"),
                "[Ned] The area around 5 64 5 (default) is not loaded - move closer and try again. (1 / 100 placed)");
        // The stand-in keeps no blocks between runs, so the recorded light is gone in the next one.
        assertPrinted(TestServer.run(dir, "join Ned", "Ned /glight remove", "Ned /glight remove"),
                "[Ned] The light at 5 64 5 was already gone - entry dropped. (0 / 100 placed)",
                "[Ned] No lights in this world.");
    }

    @Test
    void crystalThatDoesNotFitIsReported(@TempDir Path dir) throws Exception {
        // After one of the 3600 crystals is placed, giving one more leaves the inventory full, so
        // the crystal taken back by remove does not fit. The light is still removed and the count
        // falls to 0, with a separate message about the crystal that could not be returned.
        String out = TestServer.run(dir, "join Ola", give("Ola", 3600), "Ola place FenmenexLightBlock 5 64 5",
                give("Ola", 1), "Ola /glight remove");
        assertPrinted(out, "[Ola] Your inventory is full - 1 Light Crystal(s) could not be returned.",
                "[Ola] Light at 5 64 5 removed - crystal returned. (0 / 100 placed)");
    }
}
