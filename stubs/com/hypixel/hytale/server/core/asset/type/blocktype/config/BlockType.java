// Stand-in for the game server's API (stubs/, see README): block types: Empty, plus each item of the asset pack on the class path
// (Server/Item/Items/<Id>.json) that has a BlockType; an unknown id has index -1.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BlockType {
    private static final AssetMap ASSETS = new AssetMap();
    private final String id;

    private BlockType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static AssetMap getAssetMap() {
        return ASSETS;
    }

    public static final class AssetMap {
        private final List<BlockType> types = new CopyOnWriteArrayList<>(List.of(new BlockType("Empty")));

        public synchronized int getIndex(String id) {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).id.equals(id)) {
                    return i;
                }
            }
            try (InputStream in = BlockType.class.getClassLoader()
                    .getResourceAsStream("Server/Item/Items/" + id + ".json")) {
                if (in == null || !JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().has("BlockType")) {
                    return -1;
                }
            } catch (Exception e) {
                return -1;
            }
            types.add(new BlockType(id));
            return types.size() - 1;
        }

        public BlockType getAsset(int index) {
            return types.get(index);
        }
    }
}
