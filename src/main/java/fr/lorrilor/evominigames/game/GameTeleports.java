/*
 * Moves a player to an arena's end spawn or to the lobby, reading coordinates from JSON under the
 * server's config/evominigames directory on every call. toEndSpawnOrLobby tries the arena file's
 * first end_spawn marker and falls back to toLobby. toLobby tells the player when no lobby can be
 * read. Stored "x,y,z" strings become block positions, and the player lands centred on that block,
 * one block higher.
 */
package fr.lorrilor.evominigames.game;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class GameTeleports {

    private static final Gson GSON = new Gson();

    /**
     * Any missing name, file, marker or parse failure yields null here, so the player goes to the
     * lobby instead.
     */
    public static void toEndSpawnOrLobby(ServerPlayer player, String arenaName) {
        BlockPos end = readArenaMarker(player, arenaName, "end_spawn");
        if (end != null) {
            teleportTo(player, end);
            return;
        }
        toLobby(player);
    }

    public static void toLobby(ServerPlayer player) {
        BlockPos lobby = readLobby(player);
        if (lobby == null) {
            player.sendSystemMessage(Component.literal("§cLobby non configuré. Pose Spawn - Lobby puis fais /emg save lobby."));
            return;
        }
        teleportTo(player, lobby);
    }

    private static BlockPos readArenaMarker(ServerPlayer player, String arenaName, String role) {
        // Without a name no file path can be built, so this goes straight to the lobby fallback.
        if (arenaName == null || arenaName.isBlank()) return null;
        try {
            Path file = player.getServer().getServerDirectory()
                    .resolve("config")
                    .resolve("evominigames")
                    .resolve("arenas")
                    .resolve(arenaName + ".json");
            if (!Files.exists(file)) return null;
            try (Reader reader = Files.newBufferedReader(file)) {
                SavedArena arena = GSON.fromJson(reader, SavedArena.class);
                if (arena == null || arena.markers == null) return null;
                var list = arena.markers.get(role);
                if (list == null || list.isEmpty()) return null;
                // Only the first end_spawn entry is used, and any others are ignored.
                return parsePos(list.get(0));
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    private static BlockPos readLobby(ServerPlayer player) {
        try {
            Path file = player.getServer().getServerDirectory()
                    .resolve("config")
                    .resolve("evominigames")
                    .resolve("lobby.json");
            if (!Files.exists(file)) return null;
            try (Reader reader = Files.newBufferedReader(file)) {
                LobbyData data = GSON.fromJson(reader, LobbyData.class);
                if (data == null || data.spawn == null) return null;
                return parsePos(data.spawn);
            }
        } catch (Exception e) {
            // An unreadable or invalid lobby file is shown to the player, and then the lobby
            // message from toLobby follows.
            player.sendSystemMessage(Component.literal("§cErreur lecture lobby: " + e.getMessage()));
            return null;
        }
    }

    private static BlockPos parsePos(String text) {
        try {
            // Parts are trimmed before parsing, so " 12, 64 ,-8" gives (12, 64, -8). "1,2" fails
            // the length check, and "a,b,c" or a null entry throw, which the catch turns into
            // null.
            String[] split = text.split(",");
            if (split.length != 3) return null;
            return new BlockPos(
                    Integer.parseInt(split[0].trim()),
                    Integer.parseInt(split[1].trim()),
                    Integer.parseInt(split[2].trim())
            );
        } catch (Exception e) {
            return null;
        }
    }

    private static void teleportTo(ServerPlayer player, BlockPos pos) {
        // For example, (12, 64, -8) becomes 12.5, 65.0, -7.5, which stands the player on top of
        // the marked block.
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }

    private static class SavedArena {
        /**
         * Role names map to lists of "x,y,z" strings.
         */
        Map<String, List<String>> markers;
    }

    private static class LobbyData {
        /**
         * A single "x,y,z" string, parsed like the arena markers.
         */
        String spawn;
    }
}
