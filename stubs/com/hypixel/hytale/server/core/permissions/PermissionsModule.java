// Stand-in for the game server's API (stubs/, see README): permissions held by players; holding "*" grants every permission (OP).
package com.hypixel.hytale.server.core.permissions;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionsModule {
    private static PermissionsModule instance;
    private final Map<UUID, Set<String>> held = new ConcurrentHashMap<>();

    public PermissionsModule() {
        instance = this;
    }

    public static PermissionsModule get() {
        return instance;
    }

    public void addPermission(UUID uuid, String permission) {
        held.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()).add(permission);
    }

    public boolean hasPermission(UUID uuid, String permission) {
        Set<String> perms = held.getOrDefault(uuid, Set.of());
        return perms.contains("*") || perms.contains(permission);
    }
}
