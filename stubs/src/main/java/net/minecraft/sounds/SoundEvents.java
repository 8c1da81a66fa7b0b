// Stand-in for the host: the vanilla sounds that the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * Each sound here is a plain record put in no registry, unlike Minecraft, which registers every
 * vanilla sound.
 */
public class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("minecraft:entity.player.levelup");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = new SoundEvent("minecraft:entity.firework_rocket.launch");
    public static final SoundEvent FIREWORK_ROCKET_TWINKLE = new SoundEvent("minecraft:entity.firework_rocket.twinkle");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent("minecraft:ui.toast.challenge_complete");
    public static final SoundEvent GENERIC_EXTINGUISH_FIRE = new SoundEvent("minecraft:entity.generic.extinguish_fire");
    public static final SoundEvent ANVIL_LAND = new SoundEvent("minecraft:block.anvil.land");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = new Holder<>(new SoundEvent("minecraft:block.note_block.bass"));
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("minecraft:entity.experience_orb.pickup");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("minecraft:block.amethyst_block.chime");
    public static final SoundEvent FIRECHARGE_USE = new SoundEvent("minecraft:item.firecharge.use");
}
