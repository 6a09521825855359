// Stand-in for the game server's API (stubs/, see README): a quantity of one item.
package com.hypixel.hytale.server.core.inventory;

public final class ItemStack {
    private final String itemId;
    private final int quantity;

    public ItemStack(String itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isEmpty() {
        return quantity <= 0;
    }
}
