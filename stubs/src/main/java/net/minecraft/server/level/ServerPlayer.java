// Stand-in for the host: a player on the server; the messages they get are printed as lines of
// the server's output, [NAME] for chat and [NAME bar] for the action bar.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Creative lets the player fly and build at once, spectator lets them fly; the other modes take
     * both away. Returns false when the player is already in that mode.
     */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode.gameType) return false;
        gameMode.gameType = mode;
        Abilities abilities = getAbilities();
        abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.flying = mode == GameType.SPECTATOR || (abilities.mayfly && abilities.flying);
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode.gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.gameType == GameType.SPECTATOR;
    }

    public void sendSystemMessage(Component message) {
        server.print("[" + getGameProfile().getName() + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        server.print("[" + getGameProfile().getName() + (actionBar ? " bar] " : "] ") + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }
}
