// Stand-in for the game server's API (stubs/, see README): a player's inventory (36 slots, stacks of up to 100) and page manager.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackTransaction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.LinkedHashMap;
import java.util.Map;

public class Player {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>();
    private static final int SLOTS = 36;
    private static final int MAX_STACK = 100;
    private final ItemStack[] slots = new ItemStack[SLOTS];
    private final PageManager pageManager;

    public Player(PlayerRef player) {
        pageManager = new PageManager(player);
    }

    public static ComponentType<EntityStore, Player> getComponentType() {
        return TYPE;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    /** Fills stacks of the same item and empty slots in slot order; what does not fit is the remainder. */
    public static ItemStackTransaction giveItem(ItemStack stack, Ref<EntityStore> ref, Store<EntityStore> store) {
        ItemStack[] slots = store.getComponent(ref, TYPE).slots;
        int left = stack.getQuantity();
        for (int i = 0; i < SLOTS && left > 0; i++) {
            if (slots[i] == null || slots[i].getItemId().equals(stack.getItemId())) {
                int have = slots[i] == null ? 0 : slots[i].getQuantity();
                int add = Math.min(left, MAX_STACK - have);
                if (add > 0) {
                    slots[i] = new ItemStack(stack.getItemId(), have + add);
                    left -= add;
                }
            }
        }
        return new ItemStackTransaction(left > 0 ? new ItemStack(stack.getItemId(), left) : null);
    }

    /** The first slot holding the item, or -1. */
    public int slotOf(String itemId) {
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] != null && slots[i].getItemId().equals(itemId)) {
                return i;
            }
        }
        return -1;
    }

    public void takeOne(int slot) {
        int left = slots[slot].getQuantity() - 1;
        slots[slot] = left > 0 ? new ItemStack(slots[slot].getItemId(), left) : null;
    }

    /** Item id to the quantity held over all slots. */
    public Map<String, Integer> contents() {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (ItemStack s : slots) {
            if (s != null) {
                out.merge(s.getItemId(), s.getQuantity(), Integer::sum);
            }
        }
        return out;
    }
}
