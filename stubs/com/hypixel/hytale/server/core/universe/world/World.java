// Stand-in for the game server's API (stubs/, see README): one world with one thread: execute queues work on it, and every 10 ms it
// ticks the registered systems. A chunk is in memory while a player of this world stands
// within 4 chunks of it.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joml.Vector3d;

public class World {
    private static final int LOADED_RADIUS = 4;
    private final String name;
    private final Store<EntityStore> store;
    private final Map<Long, WorldChunk> chunks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService thread;

    public World(String name, ComponentRegistry<EntityStore> registry) {
        this.name = name;
        this.store = new Store<>(registry, new EntityStore(this));
        this.thread = Executors.newSingleThreadScheduledExecutor(HytaleServer.daemon("world-" + name));
        thread.scheduleAtFixedRate(() -> {
            try {
                store.tick(0.01f);
            } catch (RuntimeException e) {
                HytaleServer.get().print("[ERROR] tick in " + name + ": " + e);
            }
        }, 10, 10, TimeUnit.MILLISECONDS);
    }

    public String getName() {
        return name;
    }

    public Store<EntityStore> getEntityStore() {
        return store;
    }

    public void execute(Runnable task) {
        thread.execute(HytaleServer.track(task));
    }

    /** The chunk, in memory or not. */
    public WorldChunk getChunk(long index) {
        return chunks.computeIfAbsent(index, i -> new WorldChunk());
    }

    /** The chunk, or null when no player of this world stands within 4 chunks of it. */
    public WorldChunk getChunkIfInMemory(long index) {
        int cx = ChunkUtil.xOfChunkIndex(index);
        int cz = ChunkUtil.zOfChunkIndex(index);
        for (Ref<EntityStore> ref : store.matching(Query.and(TransformComponent.getComponentType()))) {
            Vector3d p = store.getComponent(ref, TransformComponent.getComponentType()).getPosition();
            long at = ChunkUtil.indexChunkFromBlock((int) Math.floor(p.x), (int) Math.floor(p.z));
            if (Math.abs(ChunkUtil.xOfChunkIndex(at) - cx) <= LOADED_RADIUS
                    && Math.abs(ChunkUtil.zOfChunkIndex(at) - cz) <= LOADED_RADIUS) {
                return getChunk(index);
            }
        }
        return null;
    }

    public void shutdown() {
        thread.shutdownNow();
    }
}
