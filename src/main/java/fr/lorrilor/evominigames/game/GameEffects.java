/*
 * Gives players sound and particle feedback for game events: start, win, lose, quit, checkpoint
 * and success. Each public method only calls play and particles with fixed volumes, pitches,
 * counts and spreads. Both helpers aim at the player's current block, so the effect appears
 * wherever the player stands when called. No state is held, so the methods can be called in any
 * order and repeatedly.
 */
package fr.lorrilor.evominigames.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class GameEffects {

    public static void start(ServerPlayer player) {
        play(player, SoundEvents.PLAYER_LEVELUP, 1.0F, 1.35F);
        particles(player, ParticleTypes.HAPPY_VILLAGER, 30, 0.55, 0.65, 0.55, 0.05);
        particles(player, ParticleTypes.END_ROD, 30, 0.55, 0.90, 0.55, 0.06);
    }

    public static void win(ServerPlayer player) {
        play(player, SoundEvents.FIREWORK_ROCKET_LAUNCH, 1.0F, 1.0F);
        play(player, SoundEvents.FIREWORK_ROCKET_TWINKLE, 1.0F, 1.0F);
        play(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 1.0F);
        // Win uses the largest bursts: 100 fireworks plus two layers of 55, spread about a block
        // each way.
        particles(player, ParticleTypes.FIREWORK, 100, 1.0, 1.35, 1.0, 0.14);
        particles(player, ParticleTypes.TOTEM_OF_UNDYING, 55, 0.85, 1.0, 0.85, 0.09);
        particles(player, ParticleTypes.END_ROD, 55, 0.90, 1.20, 0.90, 0.08);
    }

    public static void lose(ServerPlayer player) {
        play(player, SoundEvents.GENERIC_EXTINGUISH_FIRE, 1.0F, 0.75F);
        play(player, SoundEvents.ANVIL_LAND, 0.45F, 0.65F);
        particles(player, ParticleTypes.LARGE_SMOKE, 45, 0.65, 0.75, 0.65, 0.05);
        particles(player, ParticleTypes.POOF, 35, 0.60, 0.65, 0.60, 0.04);
        particles(player, ParticleTypes.ASH, 40, 0.75, 0.75, 0.75, 0.03);
    }

    public static void quit(ServerPlayer player) {
        // NOTE_BLOCK_BASS is a holder rather than a plain SoundEvent, so its value is unwrapped
        // here.
        play(player, SoundEvents.NOTE_BLOCK_BASS.value(), 0.9F, 0.7F);
        particles(player, ParticleTypes.POOF, 25, 0.55, 0.55, 0.55, 0.04);
    }

    public static void checkpoint(ServerPlayer player) {
        play(player, SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0F, 1.7F);
        play(player, SoundEvents.AMETHYST_BLOCK_CHIME, 0.9F, 1.4F);
        particles(player, ParticleTypes.HAPPY_VILLAGER, 25, 0.45, 0.60, 0.45, 0.05);
        particles(player, ParticleTypes.END_ROD, 25, 0.45, 0.85, 0.45, 0.06);
    }

    public static void success(ServerPlayer player) {
        play(player, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.9F, 1.5F);
        particles(player, ParticleTypes.HAPPY_VILLAGER, 18, 0.35, 0.45, 0.35, 0.04);
        particles(player, ParticleTypes.END_ROD, 12, 0.30, 0.55, 0.30, 0.04);
    }

    private static void play(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // A null source player leaves no one out, so nearby players hear the sound too. The
        // PLAYERS category means the listeners' player volume setting scales it.
        player.serverLevel().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void particles(ServerPlayer player, ParticleOptions particle, int count,
                                  double dx, double dy, double dz, double speed) {
        // blockPosition floors the coordinates, so the burst sits on the block centre, not the
        // exact player position. For example, x = 10.7 gives 10.5 and x = -0.3 gives -0.5; Y is
        // raised by 1.2 to about chest height.
        BlockPos pos = player.blockPosition();
        player.serverLevel().sendParticles(
            particle,
            pos.getX() + 0.5,
            pos.getY() + 1.2,
            pos.getZ() + 0.5,
            count,
            dx,
            dy,
            dz,
            speed
        );
    }
}
