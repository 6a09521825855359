// Stand-in for the game server's API (stubs/, see README): the systems registered for the entities of every world.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.ISystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentRegistry<ECS> {
    final List<ISystem<ECS>> systems = new CopyOnWriteArrayList<>();

    public void registerSystem(ISystem<ECS> system) {
        systems.add(system);
    }
}
