// Stand-in for the host: anything that stands for an item, such as a block with an item form.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
