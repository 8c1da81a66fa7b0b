// Stand-in for the host: anything that moves in a level, with its id, position, look and motion.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public float fallDistance;

    private final Level level;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private Vec3 look = new Vec3(0, 0, 1);
    private Vec3 deltaMovement = new Vec3(0, 0, 0);

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getLookAngle() {
        return look;
    }

    public void setLookAngle(Vec3 direction) {
        look = direction.normalize();
    }

    /**
     * The motion is only stored here; nothing ticks the entity, whereas Minecraft moves it by its
     * motion each tick.
     */
    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /**
     * True where water stands in the block at the feet.
     */
    public boolean isInWater() {
        // Checks only the block at the feet; Minecraft returns a flag it updates each tick from
        // the entity's whole box.
        return level.getFluidState(blockPosition()).is(Fluids.WATER);
    }

    public void discard() {
        level.removeEntity(this);
    }
}
