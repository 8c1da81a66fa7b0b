// Stand-in for the host: the server's level; each sound and particle burst it plays is printed as
// one line of the server's output.
package net.minecraft.server.level;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, String dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * A null except player lets everyone nearby hear it.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        server.print(String.format(Locale.ROOT, "sound %s at %s (volume %.2f, pitch %.2f)",
                sound.id(), pos.toShortString(), volume, pitch));
    }

    /**
     * Returns how many players the burst was sent to: everyone in the level.
     */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        server.print(String.format(Locale.ROOT, "particles %s x%d at %.2f, %.2f, %.2f", type.id(), count, x, y, z));
        return server.getPlayerList().getPlayers().size();
    }

    /**
     * Sends a changed block to the clients; this stand-in has no clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
