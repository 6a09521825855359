/*
 * Shared page helpers: opening a custom page for an entity while silently ignoring entities
 * without a Player component or failures, and escaping text placed into .ui values.
 */
package de.fenmenex.lightblock;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

final class LightPageUtil {
    private LightPageUtil() {}

    static void openPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> page) {
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player == null) return;
        try {
            player.getPageManager().openCustomPage(ref, store, page);
        } catch (Exception ignored) {}
    }

    /** Minimal escaping for text values in .ui documents. */
    static String escapeUI(String s) {
        if (s == null) return "";
        // Backslashes are escaped before quotes; otherwise the backslash added for a quote would
        // be doubled. Example: x" becomes x\".
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
