// Stand-in for the game server's API (stubs/, see README): an online player; what it is told is printed.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

public class PlayerRef {
    private static final ComponentType<EntityStore, PlayerRef> TYPE = new ComponentType<>();
    private final UUID uuid;
    private final String username;
    private final World world;
    private Ref<EntityStore> reference;

    public PlayerRef(UUID uuid, String username, World world) {
        this.uuid = uuid;
        this.username = username;
        this.world = world;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return TYPE;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public World getWorld() {
        return world;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public void setReference(Ref<EntityStore> reference) {
        this.reference = reference;
    }

    public void sendMessage(Message message) {
        HytaleServer.get().print("[" + username + "] " + message);
    }
}
