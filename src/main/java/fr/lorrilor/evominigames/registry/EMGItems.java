/*
 * Registers the mod's only plain item, the logo icon, which serves as the creative tab's icon and
 * first entry.
 */
package fr.lorrilor.evominigames.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EMGItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "evominigames");

    public static final DeferredHolder<Item, Item> LOGO_ICON =
            ITEMS.register("logo_icon", () -> new Item(new Item.Properties()));
}
