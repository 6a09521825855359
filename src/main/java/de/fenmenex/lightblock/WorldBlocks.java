package de.fenmenex.lightblock;

import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;

import javax.annotation.Nullable;

/** Block access through chunks already in memory; nothing here loads a chunk. */
final class WorldBlocks {
    private WorldBlocks() {}

    @Nullable
    static WorldChunk getChunkIfInMemory(World world, long chunkIndex) {
        return world.getChunkIfInMemory(chunkIndex);
    }

    /** The block type at x, y, z, or null when its chunk is not in memory. */
    @Nullable
    static BlockType getBlockType(World world, int x, int y, int z) {
        // Only x and z pick the chunk, so every y of a column uses the same lookup; a chunk not in
        // memory gives null here and is never loaded.
        WorldChunk chunk = getChunkIfInMemory(world, ChunkUtil.indexChunkFromBlock(x, z));
        return chunk != null ? chunk.getBlockType(x, y, z) : null;
    }

    /** Fails when the chunk is not in memory or the block id is unknown. */
    static void setBlock(World world, int x, int y, int z, String blockId, int settings) {
        WorldChunk chunk = getChunkIfInMemory(world, ChunkUtil.indexChunkFromBlock(x, z));
        // Throws instead of loading the chunk, so a write never brings an area into memory.
        if (chunk == null) {
            throw new IllegalStateException("chunk at " + x + " " + z + " is not in memory");
        }
        chunk.setBlock(x, y, z, BlockType.getAssetMap().getIndex(blockId), settings);
    }
}
