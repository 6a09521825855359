/*
 * Builds and handles a dismissable page that lists one target player's placed lights: the viewer's
 * own, or another player's for OPs. build() first migrates legacy entries. It then fills the
 * title, counter and bulk buttons, sorts a copy of the target's lights and emits one row per
 * light. Every button binding sends an Action, and a row button also sends the light key.
 * handleDataEvent() checks permissions and calls FenmenexLightBlock to remove lights or to open
 * another target's page. After a change, reopen() replaces the page with a fresh instance for the
 * same target.
 */
package de.fenmenex.lightblock;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

/** Lists the target's placed lights (own list, or any player's list for OPs). */
class LightMainPage extends InteractiveCustomUIPage<LightEvent> {

    private static final String PAGE_UI = "Pages/FenmenexLightBlockMain.ui";
    private static final String ROW_UI = "Pages/FenmenexLightBlockRow.ui";
    private static final String BTN_UI = "Pages/FenmenexLightBlockButton.ui";
    /**
     * Caps how many rows are rendered. The subtitle counter still reports the full count, so a
     * player with more lights sees only the first 200 in sort order.
     */
    private static final int MAX_ROWS = 200;

    /**
     * viewer is who sees the page. target and targetName identify whose lights are listed and stay
     * fixed for this instance, so switching target means opening a new page.
     */
    private final PlayerRef viewer;
    private final UUID target;
    private final String targetName;

    /**
     * Self view: the target is the viewer's own UUID and username.
     */
    public LightMainPage(@Nonnull PlayerRef viewer) {
        this(viewer, viewer.getUuid(), viewer.getUsername());
    }

    public LightMainPage(@Nonnull PlayerRef viewer, @Nonnull UUID target, @Nonnull String targetName) {
        super(viewer, CustomPageLifetime.CanDismiss, LightEvent.CODEC);
        this.viewer = viewer;
        this.target = target;
        this.targetName = targetName;
    }

    /**
     * Drives the title wording and, in handleDataEvent, whether a non-OP may act on this page at
     * all.
     */
    private boolean viewingSelf() {
        return target.equals(viewer.getUuid());
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store) {
        World world = store.getExternalData().getWorld();
        String worldName = world != null ? world.getName() : "";
        // Migrate legacy entries for the page target.
        if (world != null) {
            // Runs before lightsOf so the list and counter reflect the migration. It is skipped
            // when the store has no world.
            FenmenexLightBlock.resolveLegacy(target, world);
        }

        cmd.append(PAGE_UI);
        cmd.set("#PageTitle.Text", viewingSelf()
                ? "Light Crystals"
                : "Light Crystals of " + LightPageUtil.escapeUI(targetName));

        // Counter across all worlds + hint text.
        int cap = FenmenexLightBlock.config.maxLightsPerPlayer;
        // Copied into a new list so the sort below reorders only this page's view, not the source
        // collection.
        List<FenmenexLightBlock.LightPos> lights = new ArrayList<>(FenmenexLightBlock.lightsOf(target));
        cmd.set("#SubTitle.Text", LightPageUtil.escapeUI(
                lights.size() + " / " + cap + " lights placed. "
                + "Removing a light returns the crystal. You are in world '" + worldName + "'."));

        // Bulk actions. These operate on the current world only.
        // Each button is appended into its slot and addressed as [0].
        cmd.append("#NearestSlot", BTN_UI);
        cmd.set("#NearestSlot[0].TextSpans", Message.raw("Remove nearest light"));
        events.addEventBinding(CustomUIEventBindingType.Activating, "#NearestSlot[0]",
                EventData.of("Action", "Nearest"), false);
        cmd.append("#AllSlot", BTN_UI);
        cmd.set("#AllSlot[0].TextSpans", Message.raw("Remove all lights in this world"));
        events.addEventBinding(CustomUIEventBindingType.Activating, "#AllSlot[0]",
                EventData.of("Action", "All"), false);

        // OP group, shown only for OPs, with a name input; the name is
        // resolved to a UUID when the event is handled.
        boolean viewerIsOp = FenmenexLightBlock.isOp(viewer);
        // Set on every build so the group stays hidden for non-OPs. The Show binding below sends
        // the name input's value as @PlayerName.
        cmd.set("#OpGroup.Visible", viewerIsOp);
        if (viewerIsOp) {
            cmd.append("#ShowSlot", BTN_UI);
            cmd.set("#ShowSlot[0].TextSpans", Message.raw("Show player"));
            events.addEventBinding(CustomUIEventBindingType.Activating, "#ShowSlot[0]",
                    EventData.of("Action", "Show")
                            .append("@PlayerName", "#NameInput.Value"), false);
        }

        // Sort: light in THIS world first (nearest first), light
        // in other worlds, then worldless (pre-v4) light.
        Vector3d pos = null;
        // Without a transform, origin stays null. Current-world rows then fall back to key order
        // and carry no distance text.
        TransformComponent tc = store.getComponent(ref, TransformComponent.getComponentType());
        if (tc != null) pos = tc.getPosition();
        final Vector3d origin = pos;
        lights.sort((a, b) -> {
            int ga = group(a, worldName), gb = group(b, worldName);
            if (ga != gb) return Integer.compare(ga, gb);
            if (ga == 0 && origin != null) {
                return Double.compare(dist2(a, origin), dist2(b, origin));
            }
            return a.key().compareTo(b.key()); // stable order
        });

        // Cleared before appending so each appended row's index matches the row counter used to
        // build sel.
        cmd.clear("#Rows");
        int row = 0;
        for (FenmenexLightBlock.LightPos lp : lights) {
            if (row >= MAX_ROWS) break;
            int group = group(lp, worldName);
            String label;
            if (group == 0) {
                label = lp.coords() + (origin != null
                        ? "   ·   " + Math.round(Math.sqrt(dist2(lp, origin))) + " blocks away" : "");
            } else if (group == 1) {
                label = lp.coords() + "   ·   in " + lp.w;
            } else {
                label = lp.coords() + "   ·   world unknown (placed before v4)";
            }
            // Selector of the row appended on the next line. Its Remove event carries the light
            // key, which handleDataEvent looks up again with findByKey.
            String sel = "#Rows[" + row + "]";
            cmd.append("#Rows", ROW_UI);
            cmd.set(sel + " #Name.Text", LightPageUtil.escapeUI(label));
            cmd.append(sel + " #Btn1Slot", BTN_UI);
            cmd.set(sel + " #Btn1Slot[0].TextSpans", Message.raw("Remove"));
            events.addEventBinding(CustomUIEventBindingType.Activating, sel + " #Btn1Slot[0]",
                    EventData.of("Action", "Remove")
                            .append("Key", lp.key()), false);
            row++;
        }
    }

    /** 0 = this world, 1 = another world, 2 = unknown (pre-v4). */
    private static int group(FenmenexLightBlock.LightPos lp, String worldName) {
        if (lp.w == null) return 2;
        return lp.w.equals(worldName) ? 0 : 1;
    }

    /**
     * Squared distance from the block centre (each coordinate plus 0.5) to origin; the square root
     * is taken only for the label. Example: a light at 10,64,10 and a player at 10.5,64.5,13.5
     * give 0 + 0 + 9 = 9, shown as 3 blocks away.
     */
    private static double dist2(FenmenexLightBlock.LightPos lp, Vector3d origin) {
        double dx = lp.x + 0.5 - origin.x();
        double dy = lp.y + 0.5 - origin.y();
        double dz = lp.z + 0.5 - origin.z();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull LightEvent data) {
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        // Events without an action, or from an entity lacking a PlayerRef, are dropped silently.
        if (playerRef == null || data.action == null) return;

        World world = store.getExternalData().getWorld();
        if (world == null) return;
        FenmenexLightBlock.Actor actor = new FenmenexLightBlock.Actor(playerRef, world, ref, store);

        // Acting on someone else's list needs OP. This is checked against the sender, not the
        // viewer stored at construction.
        if (!viewingSelf() && !FenmenexLightBlock.isOp(playerRef)) {
            playerRef.sendMessage(Message.raw("OP only."));
            return;
        }

        switch (data.action) {
            case "Nearest": {
                FenmenexLightBlock.LightPos lp = FenmenexLightBlock.nearestInWorld(target, actor);
                if (lp == null) {
                    playerRef.sendMessage(Message.raw("No lights in this world."));
                    return;
                }
                // The message and refresh run in the callback, so the page reopens only once
                // removeLight reports back.
                FenmenexLightBlock.removeLight(target, lp, actor,
                        msg -> { playerRef.sendMessage(Message.raw(msg)); reopen(ref, store, world, playerRef); });
                break;
            }
            case "All":
                FenmenexLightBlock.removeAllInWorld(target, actor,
                        msg -> { playerRef.sendMessage(Message.raw(msg)); reopen(ref, store, world, playerRef); });
                break;
            case "Show": {
                // Checked again here because Show requires OP even when the page shows the
                // sender's own list.
                if (!FenmenexLightBlock.isOp(playerRef)) {
                    playerRef.sendMessage(Message.raw("OP only."));
                    return;
                }
                String nm = data.playerName == null ? "" : data.playerName.trim();
                if (nm.isEmpty()) {
                    playerRef.sendMessage(Message.raw("Type a player name first."));
                    return;
                }
                // The lookup uses the lower-cased name, so the typed text matches regardless of
                // case. The new page's title uses nameOf rather than the typed text.
                UUID uid = FenmenexLightBlock.nameToUuid.get(nm.toLowerCase());
                if (uid == null) {
                    playerRef.sendMessage(Message.raw("Player '" + nm
                            + "' not known - they must have been online at least once since v4 was installed."));
                    return;
                }
                LightPageUtil.openPage(ref, store, new LightMainPage(playerRef, uid, FenmenexLightBlock.nameOf(uid)));
                break;
            }
            case "Remove": {
                var lp = FenmenexLightBlock.findByKey(target, data.key);
                if (lp == null) {
                    playerRef.sendMessage(Message.raw("That light is no longer in the list."));
                    // Reopens even on a miss so the stale list is replaced with the current one.
                    reopen(ref, store, world, playerRef);
                    return;
                }
                FenmenexLightBlock.removeLight(target, lp, actor,
                        msg -> { playerRef.sendMessage(Message.raw(msg)); reopen(ref, store, world, playerRef); });
                break;
            }
            default:
                break;
        }
    }

    /** Reopens the page after a short delay so it shows the updated list. */
    private void reopen(Ref<EntityStore> ref, Store<EntityStore> store, World world, PlayerRef playerRef) {
        // The 150 ms delay runs on the shared scheduler, so the page work itself is handed back to
        // world.execute.
        HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
            world.execute(() -> {
                try {
                    // Nothing is reopened once the entity has no Player component. Otherwise the
                    // new page keeps the same target and targetName.
                    if (store.getComponent(ref, Player.getComponentType()) == null) return;
                    LightPageUtil.openPage(ref, store, new LightMainPage(playerRef, target, targetName));
                } catch (Exception ignored) {
                    // Player no longer open/online.
                }
            });
        }, 150, TimeUnit.MILLISECONDS);
    }
}
