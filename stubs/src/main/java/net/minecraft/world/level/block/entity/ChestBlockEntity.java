// Stand-in for the host: a chest's 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * No loot table here; Minecraft's chest unpacks one on first access.
 */
public class ChestBlockEntity extends BlockEntity implements Container {
    private final Container slots = new SimpleContainer(27);

    @Override
    public int getContainerSize() {
        return slots.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slots.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        slots.setItem(slot, stack);
    }
}
