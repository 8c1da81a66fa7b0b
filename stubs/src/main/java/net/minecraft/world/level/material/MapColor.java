// Stand-in for the host: the colour a block shows on maps.
package net.minecraft.world.level.material;

public enum MapColor {
    WOOD,
    GOLD,
    COLOR_BLACK,
    COLOR_BLUE,
    COLOR_CYAN,
    COLOR_GREEN,
    COLOR_LIGHT_BLUE,
    COLOR_MAGENTA,
    COLOR_ORANGE,
    COLOR_PURPLE,
    COLOR_RED,
    COLOR_YELLOW
}
