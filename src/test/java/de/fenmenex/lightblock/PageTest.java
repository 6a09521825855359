/*
 * Checks the /glight menu through the element assignments the server prints when a page is shown,
 * such as "#Rows[0] #Name.Text = ...". "click" lines name an element selector and may add typed
 * text, which drives the page's buttons. The tests cover row order, the op-only group, the remove,
 * show, nearest and all buttons, the item interaction that opens the page, and refusals.
 */
package de.fenmenex.lightblock;

import static de.fenmenex.lightblock.TestServer.assertPrinted;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PageTest {

    @Test
    void glightOpensTheOwnListNearestFirstWithoutTheOpGroup(@TempDir Path dir) throws Exception {
        String out = TestServer.run(dir, "join Pam", "Pam /give Pam FenmenexLightBlock --quantity=3",
                "Pam place FenmenexLightBlock 5 64 5", "Pam place FenmenexLightBlock 60 64 5",
                "Pam place FenmenexLightBlock 10 64 10", "Pam /glight");
        // Pam stands at the join point 0 64 0, so rows run by distance (8, 15, then 61 blocks)
        // rather than in placement order; a non-op gets #OpGroup hidden.
        assertPrinted(out, "#PageTitle.Text = Light Crystals\n", "#SubTitle.Text = 3 / 100 lights placed.",
                "#OpGroup.Visible = false", "#Rows[0] #Name.Text = 5 64 5   ·   8 blocks away",
                "#Rows[1] #Name.Text = 10 64 10   ·   15 blocks away", "#Rows[2] #Name.Text = 60 64 5   ·   61 blocks away");
    }

    @Test
    void rowsOfOtherWorldsFollowThenUnknownWorldAndAnUnloadedWorldKeepsItsLight(@TempDir Path dir) throws Exception {
        // Quin gets three preset lights: one without "w" (placed before version 4), one in world
        // moon that is never loaded, and one in default.
        TestServer.write(dir, "data.json", "{\"version\":4,\"lights\":{\"" + HytaleServer.uuidOf("Quin")
                + "\":[{\"x\":7,\"y\":64,\"z\":7},{\"w\":\"moon\",\"x\":1,\"y\":64,\"z\":1},"
                + "{\"w\":\"default\",\"x\":2,\"y\":64,\"z\":2}]}}");
        String out = TestServer.run(dir, "join Quin", "op Quin", "Quin /glight", "Quin click #Rows[1] #Btn1Slot[0]");
        // Rows in the player's own world come first, then other worlds, then those of unknown
        // world. Clicking remove on the moon row keeps that light because its world is not loaded.
        assertPrinted(out, "#OpGroup.Visible = true", "#Rows[0] #Name.Text = 2 64 2   ·   4 blocks away",
                "#Rows[1] #Name.Text = 1 64 1   ·   in moon",
                "#Rows[2] #Name.Text = 7 64 7   ·   world unknown (placed before v4)",
                "[Quin] World 'moon' is not loaded - the light at 1 64 1 was kept.");
    }

    @Test
    void buttonsRemoveShowAndReopenTheList(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir);
        // Sam joins world nether, so Rae's default-world rows read "in default" instead of a
        // distance. Typing rae into #ShowSlot opens Rae's list, titled with her name. The crystal
        // Sam removes goes into Sam's inventory, not Rae's.
        s.lines("join Rae", "wait 1500", "Rae /give Rae FenmenexLightBlock --quantity=3",
                "Rae place FenmenexLightBlock 5 64 5", "Rae place FenmenexLightBlock 60 64 5",
                "Rae place FenmenexLightBlock 10 64 10", "join Sam nether", "op Sam", "Sam /glight",
                "Sam click #ShowSlot[0] rae", "Sam click #Rows[0] #Btn1Slot[0]", "Sam inv");
        assertPrinted(s.output(), "#PageTitle.Text = Light Crystals of Rae", "#Rows[0] #Name.Text = 10 64 10   ·   in default",
                "[Sam] Light at 10 64 10 removed - crystal returned.",
                "#SubTitle.Text = 2 / 100 lights placed.", "[Sam] inventory: {FenmenexLightBlock=1}");
        // Rae, still at 0 64 0, uses nearest to remove 5 64 5. The reopened list shows 60 64 5 as
        // row 0, and all then removes that last light, leaving 0 / 100.
        s.lines("Rae /glight", "Rae click #NearestSlot[0]", "Rae click #AllSlot[0]");
        // The same TestServer keeps collecting output, so the check below also sees what this
        // second batch of lines printed.
        s.server.stop();
        assertPrinted(s.output(), "[Rae] Light at 5 64 5 removed - crystal returned.",
                "#Rows[0] #Name.Text = 60 64 5   ·   61 blocks away\n  #Rows[0] #Btn1Slot[0].TextSpans = Remove\n  click",
                "[Rae] Removed 1 light(s) in default.", "#SubTitle.Text = 0 / 100 lights placed.");
    }

    @Test
    void interactionOpensTheOwnPage(@TempDir Path dir) throws Exception {
        // Using the interaction registered as FenmenexLightBlockMain opens the player's own page,
        // the same as plain /glight.
        assertPrinted(TestServer.run(dir, "join Tia", "Tia use FenmenexLightBlockMain"),
                "[Tia] page:\n  #PageTitle.Text = Light Crystals\n");
    }

    @Test
    void showAnswersABlankOrUnknownName(@TempDir Path dir) throws Exception {
        // A show click with no typed text is answered with a prompt, and a name never seen is
        // answered with a not-known message; no page for another player opens.
        String out = TestServer.run(dir, "join Uma", "op Uma", "Uma /glight", "Uma click #ShowSlot[0]",
                "Uma click #ShowSlot[0] zed");
        assertPrinted(out, "[Uma] Type a player name first.",
                "[Uma] Player 'zed' not known - they must have been online at least once since v4 was installed.");
    }

    @Test
    void nonOpCannotActOnAnotherPlayersList(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir);
        s.lines("join Vic", "join Wes");
        PlayerRef vic = Universe.get().getPlayer("Vic");
        // The page for Wes's list is built directly and opened on Vic's world thread, skipping the
        // op check of the show button. The page itself must then refuse Vic's click.
        vic.getWorld().execute(() -> LightPageUtil.openPage(vic.getReference(), vic.getWorld().getEntityStore(),
                new LightMainPage(vic, HytaleServer.uuidOf("Wes"), "Wes")));
        s.lines("Vic click #NearestSlot[0]");
        s.server.stop();
        assertPrinted(s.output(), "[Vic] OP only.");
    }

    @Test
    void staleRemoveIsAnsweredAndReopens(@TempDir Path dir) throws Exception {
        // The page is opened with one row, then /glight remove takes that light, so the click on
        // row 0 refers to an entry that no longer exists; it is answered and the page reopens
        // empty.
        String out = TestServer.run(dir, "join Xan", "Xan /give Xan FenmenexLightBlock --quantity=1",
                "Xan place FenmenexLightBlock 5 64 5", "Xan /glight", "Xan /glight remove",
                "Xan click #Rows[0] #Btn1Slot[0]");
        assertPrinted(out, "[Xan] That light is no longer in the list.", "#SubTitle.Text = 0 / 100 lights placed.");
    }
}
