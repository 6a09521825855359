// Stand-in for the game server's API (stubs/, see README): the page a player has open; prints what it sets and what can be clicked.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

public class PageManager {
    private final PlayerRef player;
    private InteractiveCustomUIPage<?> page;
    private Ref<EntityStore> ref;
    private Store<EntityStore> store;
    private Map<String, EventData> bindings = Map.of();

    public PageManager(PlayerRef player) {
        this.player = player;
    }

    /** Builds the page; a missing document or an undeclared #Id keeps it from opening. */
    public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> page) {
        UICommandBuilder cmd = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        StringBuilder shown = new StringBuilder("[" + player.getUsername() + "] page:");
        try {
            page.build(ref, cmd, events, store);
            cmd.getValues().forEach((selector, value) -> shown.append("\n  ").append(selector).append(" = ").append(value));
            events.getBindings().forEach((selector, data) -> {
                cmd.requireDeclared(selector);
                data.getEntries().forEach((k, v) -> {
                    if (k.startsWith("@")) {
                        cmd.requireDeclared(v);
                    }
                });
                shown.append("\n  click ").append(selector).append(' ').append(data.getEntries());
            });
        } catch (RuntimeException e) {
            HytaleServer.get().print("[" + player.getUsername() + "] page not opened: " + e.getMessage());
            return;
        }
        this.page = page;
        this.ref = ref;
        this.store = store;
        this.bindings = events.getBindings();
        HytaleServer.get().print(shown.toString());
    }

    /** Sends the data bound to a selector; a key starting with @ carries the typed text. */
    public void click(String selector, String typed) {
        EventData data = bindings.get(selector);
        if (data == null) {
            HytaleServer.get().print("[" + player.getUsername() + "] nothing to click at " + selector);
            return;
        }
        Map<String, String> raw = new HashMap<>();
        data.getEntries().forEach((k, v) -> raw.put(k, k.startsWith("@") ? typed : v));
        page.handleRawEvent(ref, store, raw);
    }
}
