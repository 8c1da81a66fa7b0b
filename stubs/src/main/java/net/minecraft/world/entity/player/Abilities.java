// Stand-in for the host: what a player may do, as their game mode sets it.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean mayfly;
    public boolean flying;
    public boolean instabuild;
}
