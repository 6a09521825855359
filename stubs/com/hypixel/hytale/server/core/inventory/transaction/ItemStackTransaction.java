// Stand-in for the game server's API (stubs/, see README): the outcome of giving items: what did not fit, or null.
package com.hypixel.hytale.server.core.inventory.transaction;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public class ItemStackTransaction {
    private final ItemStack remainder;

    public ItemStackTransaction(ItemStack remainder) {
        this.remainder = remainder;
    }

    public ItemStack getRemainder() {
        return remainder;
    }
}
