// Stand-in for the host: the vanilla blocks that the mod names, and the chest, registered under
// their minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = register("air");
    public static final Block WATER = register("water");
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()));
    public static final Block SAND = register("sand");
    public static final Block RED_SAND = register("red_sand");
    public static final Block RED_CONCRETE = register("red_concrete");
    public static final Block YELLOW_CONCRETE = register("yellow_concrete");
    public static final Block RED_CONCRETE_POWDER = register("red_concrete_powder");
    public static final Block YELLOW_CONCRETE_POWDER = register("yellow_concrete_powder");
    public static final Block WHITE_WOOL = register("white_wool");
    public static final Block ORANGE_WOOL = register("orange_wool");
    public static final Block MAGENTA_WOOL = register("magenta_wool");
    public static final Block LIGHT_BLUE_WOOL = register("light_blue_wool");
    public static final Block YELLOW_WOOL = register("yellow_wool");
    public static final Block LIME_WOOL = register("lime_wool");
    public static final Block PINK_WOOL = register("pink_wool");
    public static final Block GRAY_WOOL = register("gray_wool");
    public static final Block LIGHT_GRAY_WOOL = register("light_gray_wool");
    public static final Block CYAN_WOOL = register("cyan_wool");
    public static final Block PURPLE_WOOL = register("purple_wool");
    public static final Block BLUE_WOOL = register("blue_wool");
    public static final Block BROWN_WOOL = register("brown_wool");
    public static final Block GREEN_WOOL = register("green_wool");
    public static final Block RED_WOOL = register("red_wool");
    public static final Block BLACK_WOOL = register("black_wool");

    /**
     * Each block but the chest is a plain Block with default properties, so water is no liquid
     * block and sand does not fall, unlike Minecraft, where these have their own classes and
     * settings.
     */
    private static Block register(String path) {
        return register(path, new Block(BlockBehaviour.Properties.of()));
    }

    private static Block register(String path, Block block) {
        return Registries.BLOCK.register("minecraft:" + path, block);
    }
}
