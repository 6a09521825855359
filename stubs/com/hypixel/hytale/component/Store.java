// Stand-in for the game server's API (stubs/, see README): the entities of one world in join order, with their components; runs the registered systems.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store<ECS> {
    private final ComponentRegistry<ECS> registry;
    private final ECS externalData;
    private final List<Ref<ECS>> refs = new CopyOnWriteArrayList<>();

    public Store(ComponentRegistry<ECS> registry, ECS externalData) {
        this.registry = registry;
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return externalData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return (T) ref.components.get(type);
    }

    public <T> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        ref.components.put(type, component);
    }

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>();
        refs.add(ref);
        return ref;
    }

    /** The entities a query matches, in join order; a null query matches all. */
    public List<Ref<ECS>> matching(Query<ECS> query) {
        List<Ref<ECS>> out = new ArrayList<>();
        for (Ref<ECS> ref : refs) {
            if (query == null || query.test(this, ref)) {
                out.add(ref);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public void tick(float dt) {
        for (ISystem<ECS> system : registry.systems) {
            if (system instanceof EntityTickingSystem) {
                EntityTickingSystem<ECS> ticking = (EntityTickingSystem<ECS>) system;
                ArchetypeChunk<ECS> chunk = new ArchetypeChunk<>(this, matching(ticking.getQuery()));
                for (int i = 0; i < chunk.size(); i++) {
                    ticking.tick(dt, i, chunk, this, new CommandBuffer<>());
                }
            }
        }
    }

    /** Hands an event on one entity to the matching event systems, those ordered last at the end. */
    @SuppressWarnings("unchecked")
    public <E> void invoke(Ref<ECS> ref, E event) {
        List<EntityEventSystem<ECS, E>> handlers = new ArrayList<>();
        for (ISystem<ECS> system : registry.systems) {
            if (system instanceof EntityEventSystem
                    && ((EntityEventSystem<ECS, ?>) system).getEventType().isInstance(event)
                    && (system.getQuery() == null || system.getQuery().test(this, ref))) {
                handlers.add((EntityEventSystem<ECS, E>) system);
            }
        }
        // The sort is stable, so handlers keep their registration order except that those marked
        // last move to the end. No other dependency is honoured here, unlike the library, which
        // orders systems by all of their declared dependencies.
        handlers.sort(Comparator.comparing(s -> RootDependency.isLast(s.getDependencies())));
        for (EntityEventSystem<ECS, E> handler : handlers) {
            handler.handle(0, new ArchetypeChunk<>(this, List.of(ref)), this, new CommandBuffer<>(), event);
        }
    }
}
