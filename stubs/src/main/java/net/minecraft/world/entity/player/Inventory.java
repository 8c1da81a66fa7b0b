// Stand-in for the host: a player's 36 item slots, 4 armour slots (boots first) and offhand slot,
// numbered in that order.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    /**
     * Merges the stack into like stacks of the item slots up to 64 each, then puts the rest in
     * empty slots. What went in leaves the given stack; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        for (ItemStack present : items) {
            if (stack.isEmpty()) return true;
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) {
                int moved = Math.max(0, Math.min(stack.getCount(), ItemStack.MAX_STACK_SIZE - present.getCount()));
                present.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                ItemStack put = stack.copy();
                put.setCount(Math.min(stack.getCount(), ItemStack.MAX_STACK_SIZE));
                items.set(slot, put);
                stack.shrink(put.getCount());
            }
        }
        return stack.isEmpty();
    }

    /**
     * Removes up to maxCount matching items from these slots and the given crafting slots, and
     * returns how many; with maxCount 0 it only counts them.
     */
    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int maxCount, Container craftSlots) {
        int found = 0;
        for (Container container : List.of(this, craftSlots)) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ItemStack stack = container.getItem(slot);
                if (stack.isEmpty() || !predicate.test(stack)) continue;
                if (maxCount == 0) {
                    found += stack.getCount();
                    continue;
                }
                int taken = Math.min(stack.getCount(), maxCount - found);
                found += taken;
                stack.shrink(taken);
                if (stack.isEmpty()) container.setItem(slot, ItemStack.EMPTY);
                if (found >= maxCount) return found;
            }
        }
        return found;
    }

    /**
     * Tells the player's client that the inventory changed; this stand-in has no clients.
     */
    public void setChanged() {
    }
}
