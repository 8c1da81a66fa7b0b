// Stand-in for the host: the vanilla particles that the mod plays.
package net.minecraft.core.particles;

/**
 * Only seven here, as plain id records; Minecraft's ParticleTypes holds many more, as registered
 * SimpleParticleType values.
 */
public class ParticleTypes {
    public static final ParticleOptions HAPPY_VILLAGER = new ParticleOptions("minecraft:happy_villager");
    public static final ParticleOptions END_ROD = new ParticleOptions("minecraft:end_rod");
    public static final ParticleOptions FIREWORK = new ParticleOptions("minecraft:firework");
    public static final ParticleOptions TOTEM_OF_UNDYING = new ParticleOptions("minecraft:totem_of_undying");
    public static final ParticleOptions LARGE_SMOKE = new ParticleOptions("minecraft:large_smoke");
    public static final ParticleOptions POOF = new ParticleOptions("minecraft:poof");
    public static final ParticleOptions ASH = new ParticleOptions("minecraft:ash");
}
