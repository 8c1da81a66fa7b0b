/*
 * Runs single-player parkour courses driven by clicks on "extremejump" marker blocks and by a
 * per-tick water check. A start click finds the nearest saved arena, the same way the Connect 4
 * manager does, and needs its spawn marker. It stores a per-player run whose respawn point moves
 * to each checkpoint clicked. Every tick, a player with a run who touches water is sent back to
 * that respawn point. Finish and quit drop the run and hand the player to GameTeleports, so runs
 * by different players are independent.
 */
package fr.lorrilor.evominigames.game;

import com.google.gson.Gson;

import fr.lorrilor.evominigames.registry.MarkerBlock;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ExtremeJumpGameManager {
    private static final Gson GSON = new Gson();

    /**
     * One run per player UUID, present from a start click until finish or quit.
     */
    private static final Map<UUID, ActiveRun> ACTIVE = new HashMap<>();

    /**
     * Handles the start, finish, quit and checkpoint roles, cancelling the event for each so the
     * block's own interaction does not run; other roles are ignored.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos clickedPos = event.getPos();
        BlockState state = event.getLevel().getBlockState(clickedPos);
        Block block = state.getBlock();

        if (!(block instanceof MarkerBlock marker)) return;
        if (!"extremejump".equals(marker.getGame())) return;

        String role = marker.getRole();

        if ("start".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            start(player, clickedPos);
        } else if ("finish".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            finish(player);
        } else if ("quit".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            quit(player);
        } else if ("checkpoint".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            checkpoint(player, clickedPos);
        }
    }

    /**
     * Runs after every player tick on the server and does nothing for players without an active
     * run.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ActiveRun run = ACTIVE.get(player.getUUID());
        if (run == null) return;

        // Touching water sends the player back to the last checkpoint
        boolean inWater = player.isInWater()
                || player.serverLevel().getFluidState(player.blockPosition()).is(Fluids.WATER)
                || player.serverLevel().getFluidState(player.blockPosition().below()).is(Fluids.WATER);

        if (inWater) {
            // The player lands one block above the respawn marker, which usually takes them out of
            // the water after one teleport.
            teleportTo(player, run.currentRespawn);
            player.sendSystemMessage(Component.literal("§eRetour au dernier checkpoint."));
        }
    }

    private static void start(ServerPlayer player, BlockPos startPos) {
        SavedArena arena = findNearestArena(player, startPos);
        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène Extreme Jump sauvegardée près de ce départ."));
            player.sendSystemMessage(Component.literal("§7Fais d'abord: /emg save extremejump_01"));
            return;
        }

        BlockPos spawn = firstMarker(arena, "spawn");
        if (spawn == null) {
            player.sendSystemMessage(Component.literal("§cIl manque le bloc Spawn - Extreme Jump."));
            return;
        }

        // Starting again replaces any existing run, which resets the respawn point to the spawn
        // marker.
        ActiveRun run = new ActiveRun(arena.name, spawn);
        ACTIVE.put(player.getUUID(), run);

        teleportTo(player, spawn);
        GameEffects.start(player);
        player.sendSystemMessage(Component.literal("§aExtreme Jump lancé !"));
    }

    private static void checkpoint(ServerPlayer player, BlockPos checkpointPos) {
        ActiveRun run = ACTIVE.get(player.getUUID());
        if (run == null) {
            player.sendSystemMessage(Component.literal("§cTu dois lancer l'Extreme Jump avant d'utiliser un checkpoint."));
            return;
        }

        // The clicked marker's position becomes the respawn point, so later water touches teleport
        // the player to stand on top of it.
        run.currentRespawn = checkpointPos.immutable();
        GameEffects.checkpoint(player);
        player.sendSystemMessage(Component.literal("§bCheckpoint enregistré !"));
    }

    private static void finish(ServerPlayer player) {
        // Removing the run first stops the water check from sending the player back after they
        // finish.
        ActiveRun run = ACTIVE.remove(player.getUUID());
        if (run == null) {
            player.sendSystemMessage(Component.literal("§cTu n'es pas dans une partie Extreme Jump."));
            return;
        }

        player.sendSystemMessage(Component.literal("§6Bravo ! Tu as terminé l'Extreme Jump."));
        GameTeleports.toEndSpawnOrLobby(player, run.arenaName);
    }

    private static void quit(ServerPlayer player) {
        // Quit works without an active run, passing a null arena name on to GameTeleports.
        ActiveRun run = ACTIVE.remove(player.getUUID());
        player.sendSystemMessage(Component.literal("§cTu as quitté l'Extreme Jump."));
        GameTeleports.toEndSpawnOrLobby(player, run != null ? run.arenaName : null);
    }

    /**
     * Leaves the player where they are, with a message, when no lobby spawn can be read.
     */
    private static void teleportToLobby(ServerPlayer player) {
        BlockPos lobby = readLobby(player);
        if (lobby == null) {
            player.sendSystemMessage(Component.literal("§cLobby non configuré. Pose Spawn - Lobby puis fais /emg save lobby."));
            return;
        }

        teleportTo(player, lobby);
    }

    /**
     * Reads the "spawn" position from config/evominigames/lobby.json. It returns null if the file
     * or field is missing or the position does not parse, and also on read errors, which are
     * reported to the player.
     */
    private static BlockPos readLobby(ServerPlayer player) {
        try {
            Path file = player.getServer()
                    .getServerDirectory()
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
            player.sendSystemMessage(Component.literal("§cErreur lecture lobby: " + e.getMessage()));
            return null;
        }
    }

    /**
     * Same nearest-core search as the Connect 4 manager, keeping only files whose game is
     * "extremejump". Unreadable files are skipped silently, and the first file listed wins a tie.
     */
    private static SavedArena findNearestArena(ServerPlayer player, BlockPos origin) {
        try {
            Path dir = player.getServer()
                    .getServerDirectory()
                    .resolve("config")
                    .resolve("evominigames")
                    .resolve("arenas");

            if (!Files.isDirectory(dir)) return null;

            SavedArena best = null;
            double bestDistance = Double.MAX_VALUE;

            try (Stream<Path> stream = Files.list(dir)) {
                for (Path file : stream.filter(p -> p.toString().endsWith(".json")).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        SavedArena arena = GSON.fromJson(reader, SavedArena.class);
                        if (arena == null || !"extremejump".equals(arena.game)) continue;

                        BlockPos core = parsePos(arena.core);
                        if (core == null) continue;

                        double distance = core.distSqr(origin);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = arena;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            return best;

        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§cErreur lecture arènes Extreme Jump: " + e.getMessage()));
            return null;
        }
    }

    private static BlockPos firstMarker(SavedArena arena, String role) {
        if (arena.markers == null) return null;

        List<String> list = arena.markers.get(role);
        if (list == null || list.isEmpty()) return null;

        return parsePos(list.get(0));
    }

    /**
     * Reads "x,y,z" with optional spaces. A null text, a wrong number of parts or a non-integer
     * part all return null.
     */
    private static BlockPos parsePos(String text) {
        try {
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

    /**
     * Centres the player on the block and one block up.
     */
    private static void teleportTo(ServerPlayer player, BlockPos pos) {
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }

    private static class ActiveRun {
        final String arenaName;
        final BlockPos spawn;
        /**
         * Starts at the spawn marker and is replaced by each checkpoint clicked; this is where the
         * water check sends the player.
         */
        BlockPos currentRespawn;

        ActiveRun(String arenaName, BlockPos spawn) {
            this.arenaName = arenaName;
            this.spawn = spawn;
            this.currentRespawn = spawn;
        }
    }

    /**
     * Gson fills these fields by name from an arena JSON file, with positions as "x,y,z" strings
     * and markers mapping a role to a list of them.
     */
    private static class SavedArena {
        String name;
        String game;
        String dimension;
        String core;
        String pointA;
        String pointB;
        String min;
        String max;
        Map<String, List<String>> markers;
    }

    /**
     * Gson target for lobby.json; spawn is an "x,y,z" string.
     */
    private static class LobbyData {
        String dimension;
        String spawn;
    }
}
