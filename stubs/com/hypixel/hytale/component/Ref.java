// Stand-in for the game server's API (stubs/, see README): a handle to one entity of a Store.
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Ref<ECS> {
    final Map<ComponentType<ECS, ?>, Object> components = new ConcurrentHashMap<>();
}
