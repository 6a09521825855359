// Stand-in for the game server's API (stubs/, see README): a page built by the plug-in whose clicks come back decoded with its codec.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

public abstract class InteractiveCustomUIPage<T> {
    private final BuilderCodec<T> codec;

    protected InteractiveCustomUIPage(PlayerRef player, CustomPageLifetime lifetime, BuilderCodec<T> codec) {
        this.codec = codec;
    }

    public abstract void build(
            Ref<EntityStore> ref, UICommandBuilder cmd, UIEventBuilder events, Store<EntityStore> store);

    public abstract void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data);

    public void handleRawEvent(Ref<EntityStore> ref, Store<EntityStore> store, Map<String, String> raw) {
        handleDataEvent(ref, store, codec.decode(raw));
    }
}
