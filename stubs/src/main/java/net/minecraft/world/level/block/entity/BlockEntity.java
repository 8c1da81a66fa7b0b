// Stand-in for the host: extra data a level keeps for some blocks, such as a chest's slots.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
    /**
     * Marks the data for saving and tells clients; this stand-in has no disk and no clients, so
     * there is nothing to do.
     */
    public void setChanged() {
    }
}
