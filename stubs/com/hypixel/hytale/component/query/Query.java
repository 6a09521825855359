// Stand-in for the game server's API (stubs/, see README): which entities a system runs on.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;

public interface Query<ECS> {
    boolean test(Store<ECS> store, Ref<ECS> ref);

    @SafeVarargs
    static <ECS> Query<ECS> and(ComponentType<ECS, ?>... types) {
        return new Archetype<>(types);
    }
}
