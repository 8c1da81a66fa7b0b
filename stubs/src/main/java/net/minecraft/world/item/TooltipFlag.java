// Stand-in for the host: how much detail a tooltip shows.
package net.minecraft.world.item;

public enum TooltipFlag {
    NORMAL
}
