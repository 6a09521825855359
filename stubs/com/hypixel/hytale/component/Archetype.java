// Stand-in for the game server's API (stubs/, see README): a set of component types; as a query it matches entities holding all of them.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

public class Archetype<ECS> implements Query<ECS> {
    private final ComponentType<ECS, ?>[] types;

    @SafeVarargs
    public Archetype(ComponentType<ECS, ?>... types) {
        this.types = types;
    }

    public static <ECS> Archetype<ECS> empty() {
        return new Archetype<>();
    }

    @Override
    public boolean test(Store<ECS> store, Ref<ECS> ref) {
        for (ComponentType<ECS, ?> type : types) {
            if (store.getComponent(ref, type) == null) {
                return false;
            }
        }
        return true;
    }
}
