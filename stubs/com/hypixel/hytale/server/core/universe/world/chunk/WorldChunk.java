// Stand-in for the game server's API (stubs/, see README): the blocks of one chunk, in a map; unset blocks are Empty.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Vector3i;

public class WorldChunk {
    private final Map<Vector3i, Integer> blocks = new ConcurrentHashMap<>();

    public BlockType getBlockType(int x, int y, int z) {
        return BlockType.getAssetMap().getAsset(blocks.getOrDefault(new Vector3i(x, y, z), 0));
    }

    /** Sets a block by its asset index; settings are not modelled here. */
    public void setBlock(int x, int y, int z, int blockIndex, int settings) {
        if (blockIndex < 0) {
            throw new IllegalArgumentException("unknown block type");
        }
        blocks.put(new Vector3i(x, y, z), blockIndex);
    }
}
