// Stand-in for the game server's API (stubs/, see README): the interaction that opens a registered page by its id.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.server;

import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class OpenCustomUIInteraction {
    private static final Map<String, Function<PlayerRef, ? extends InteractiveCustomUIPage<?>>> PAGES =
            new ConcurrentHashMap<>();

    private OpenCustomUIInteraction() {}

    public static <T extends InteractiveCustomUIPage<?>> void registerSimple(
            JavaPlugin plugin, Class<T> pageClass, String id, Function<PlayerRef, T> factory) {
        PAGES.put(id, factory);
    }

    /** A new page for the player, or null when no page is registered under the id. */
    public static InteractiveCustomUIPage<?> createPage(String id, PlayerRef player) {
        Function<PlayerRef, ? extends InteractiveCustomUIPage<?>> factory = PAGES.get(id);
        return factory == null ? null : factory.apply(player);
    }
}
