// Stand-in for the game server's API (stubs/, see README): the world an entity store belongs to.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.server.core.universe.world.World;

public class EntityStore {
    private final World world;

    public EntityStore(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
