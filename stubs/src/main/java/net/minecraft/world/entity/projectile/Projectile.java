// Stand-in for the host: an entity thrown or shot by another, its owner.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private final Entity owner;

    protected Projectile(Level level, Entity owner) {
        super(level, UUID.randomUUID());
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }
}
