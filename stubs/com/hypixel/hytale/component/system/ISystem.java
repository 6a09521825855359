// Stand-in for the game server's API (stubs/, see README): what every system declares.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;

import java.util.Set;

public interface ISystem<ECS> {
    Query<ECS> getQuery();

    default Set<Dependency<ECS>> getDependencies() {
        return Set.of();
    }
}
