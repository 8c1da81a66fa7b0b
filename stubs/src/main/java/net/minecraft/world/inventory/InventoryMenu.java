// Stand-in for the host: a player's own inventory screen, with its 2 by 2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;

public class InventoryMenu {
    private final Container craftSlots = new SimpleContainer(4);

    public Container getCraftSlots() {
        return craftSlots;
    }
}
