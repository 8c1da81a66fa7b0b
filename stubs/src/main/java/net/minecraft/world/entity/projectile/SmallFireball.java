// Stand-in for the host: a small fireball thrown by its owner along a motion.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Projectile {
    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) {
        super(level, owner);
        setPos(owner.getX(), owner.getY(), owner.getZ());
        setDeltaMovement(movement.x, movement.y, movement.z);
    }
}
