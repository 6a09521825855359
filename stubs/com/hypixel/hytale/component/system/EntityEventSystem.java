// Stand-in for the game server's API (stubs/, see README): a system that handles one kind of event fired at an entity.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;

public abstract class EntityEventSystem<ECS, E> implements ISystem<ECS> {
    private final Class<E> eventType;

    protected EntityEventSystem(Class<E> eventType) {
        this.eventType = eventType;
    }

    public Class<E> getEventType() {
        return eventType;
    }

    public abstract void handle(
            int index, ArchetypeChunk<ECS> chunk, Store<ECS> store, CommandBuffer<ECS> buffer, E event);
}
