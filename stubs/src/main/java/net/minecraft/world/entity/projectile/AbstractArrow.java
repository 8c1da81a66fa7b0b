// Stand-in for the host: an arrow shot by its owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Projectile {
    public AbstractArrow(Level level, Entity owner) {
        super(level, owner);
    }
}
