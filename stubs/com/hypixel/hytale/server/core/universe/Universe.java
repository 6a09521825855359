// Stand-in for the game server's API (stubs/, see README): the worlds by name ("default" exists at start, others are made when a player joins them)
// and the players online.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Universe {
    private static Universe instance;
    private final ComponentRegistry<EntityStore> registry = new ComponentRegistry<>();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<String, PlayerRef> players = new ConcurrentHashMap<>();

    public Universe() {
        instance = this;
        getOrCreateWorld("default");
    }

    public static Universe get() {
        return instance;
    }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return registry;
    }

    /** The world, or null when it is not loaded. */
    public World getWorld(String name) {
        return worlds.get(name);
    }

    public World getOrCreateWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new World(n, registry));
    }

    public PlayerRef getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public void addPlayer(PlayerRef player) {
        players.put(player.getUsername().toLowerCase(), player);
    }

    public void shutdown() {
        worlds.values().forEach(World::shutdown);
    }
}
