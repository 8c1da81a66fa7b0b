// Stand-in for the host: the vanilla items that the mod names, and the item form of each vanilla
// block here but water, registered under their minecraft: ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item RED_WOOL = registerBlock(Blocks.RED_WOOL);
    public static final Item ORANGE_WOOL = registerBlock(Blocks.ORANGE_WOOL);
    public static final Item YELLOW_WOOL = registerBlock(Blocks.YELLOW_WOOL);
    public static final Item LIME_WOOL = registerBlock(Blocks.LIME_WOOL);
    public static final Item ARROW = register("arrow");
    public static final Item BOW = register("bow");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item DIAMOND = register("diamond");
    public static final Item DIAMOND_SWORD = register("diamond_sword");
    public static final Item ENDER_PEARL = register("ender_pearl");
    public static final Item FIRE_CHARGE = register("fire_charge");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item IRON_HELMET = register("iron_helmet");
    public static final Item IRON_CHESTPLATE = register("iron_chestplate");
    public static final Item IRON_LEGGINGS = register("iron_leggings");
    public static final Item IRON_BOOTS = register("iron_boots");
    public static final Item IRON_SWORD = register("iron_sword");
    public static final Item LEATHER_HELMET = register("leather_helmet");
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate");
    public static final Item LEATHER_LEGGINGS = register("leather_leggings");
    public static final Item LEATHER_BOOTS = register("leather_boots");
    public static final Item STONE_SWORD = register("stone_sword");

    static {
        // Each block in the registry when this class loads that has no item form yet gets one
        // here, a mod's blocks included; Minecraft registers each block item by name and makes
        // none on its own.
        for (Block block : Registries.BLOCK.values().toArray(Block[]::new)) {
            if (block != Blocks.WATER && !Item.BY_BLOCK.containsKey(block)) registerBlock(block);
        }
    }

    private static Item register(String path) {
        return Registries.ITEM.register("minecraft:" + path, new Item(new Item.Properties()));
    }

    private static Item registerBlock(Block block) {
        return Registries.ITEM.register(Registries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }
}
