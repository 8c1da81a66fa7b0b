/*
 * Runs two-player Connect 4 rounds driven by right-clicks on marker blocks whose game is
 * "connect4", plus the logout event. A join click picks the saved arena whose core is nearest the
 * clicked block, from JSON files under the server's config/evominigames/arenas folder. It then
 * creates or reuses a run for that arena, snapshots the blocks around it on the first join, and
 * hands out the two colours. The static maps RUNS (arena name to run) and PLAYER_ARENA (player to
 * arena name) are updated together by join, finish and the logout handler. finish restores the
 * snapshot, sends players to the spawn marker or the lobby, and drops the run, so the next join
 * starts a fresh round.
 */
package fr.lorrilor.evominigames.game;

import com.google.gson.Gson;

import fr.lorrilor.evominigames.registry.MarkerBlock;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class Connect4GameManager {
    private static final Gson GSON = new Gson();

    /**
     * Runs keyed by arena name; a run is removed when its round finishes, so at most one live run
     * exists per arena.
     */
    private static final Map<String, Connect4Run> RUNS = new HashMap<>();
    /**
     * Which arena each joined player belongs to; it is the lookup used by the victory, quit and
     * logout paths.
     */
    private static final Map<UUID, String> PLAYER_ARENA = new HashMap<>();
    private static final Random RANDOM = new Random();

    /**
     * Only server-side clicks by a server player on a connect4 marker are handled. For the join,
     * victory and quit roles the event is cancelled with SUCCESS so the block's normal interaction
     * does not also run; any other role falls through untouched.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos clickedPos = event.getPos();
        Block block = event.getLevel().getBlockState(clickedPos).getBlock();

        if (!(block instanceof MarkerBlock marker)) return;
        if (!"connect4".equals(marker.getGame())) return;

        String role = marker.getRole();

        if ("join".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            join(player, clickedPos);
            return;
        }

        if ("victory".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            victory(player);
            return;
        }

        if ("quit".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            quit(player);
        }
    }

    /**
     * Removes the leaving player from their run. If one player remains, they are told and the
     * round is finished as a non-victory, which resets the arena and moves them out. If nobody
     * remains, the arena is reset and the run dropped directly.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String arenaName = PLAYER_ARENA.remove(player.getUUID());
        if (arenaName == null) return;

        Connect4Run run = RUNS.get(arenaName);
        if (run == null) return;

        run.players.remove(player.getUUID());
        run.colors.remove(player.getUUID());

        if (!run.players.isEmpty()) {
            // With at most two players per run, the one left after the removal is at index 0.
            ServerPlayer other = player.getServer().getPlayerList().getPlayer(run.players.get(0));
            if (other != null) {
                other.sendSystemMessage(Component.literal("§cL'autre joueur a quitté. Partie Puissance 4 annulée."));
                finish(other, run, false);
            }
        } else {
            resetStructure(run);
            RUNS.remove(run.arena.name);
        }
    }

    private static void join(ServerPlayer player, BlockPos clickedPos) {
        SavedArena arena = findNearestArena(player, clickedPos);
        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène Puissance 4 sauvegardée près de ce bloc Join."));
            player.sendSystemMessage(Component.literal("§7Fais d'abord: /emg save connect4_01"));
            return;
        }

        // The run is looked up or created before the checks below, so a refused click can still
        // leave an empty run here, which the next join on this arena reuses.
        Connect4Run run = RUNS.computeIfAbsent(arena.name, name -> new Connect4Run(arena, player.serverLevel()));

        // This checks PLAYER_ARENA rather than this run's list, so a player already in any Connect
        // 4 arena is refused.
        if (PLAYER_ARENA.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§eTu es déjà dans la partie Puissance 4."));
            return;
        }

        if (run.players.size() >= 2) {
            player.sendSystemMessage(Component.literal("§cLa partie Puissance 4 est déjà pleine. Maximum 2 joueurs."));
            return;
        }

        // The snapshot is taken on the first accepted join of a run; since finish removes the run,
        // every new round snapshots the arena again.
        if (!run.structureSaved) {
            saveStructure(run);
        }

        // The player must be in the list before assignColors, which only gives colours to listed
        // players.
        run.players.add(player.getUUID());
        PLAYER_ARENA.put(player.getUUID(), run.arena.name);
        // A player keeps the colour drawn at their join; the second one gets the colour left.
        assignColors(run);

        // The fallback is only used if no colour was stored for this player.
        String color = run.colors.getOrDefault(player.getUUID(), "rouge");
        player.setGameMode(GameType.SURVIVAL);
        player.sendSystemMessage(Component.literal("§aTu as rejoint Puissance 4. Tu es en §f" + color + "§a."));

        // Without a spawn marker the player is not moved.
        BlockPos spawn = firstMarker(arena, "spawn");
        if (spawn != null) teleportTo(player, spawn);

        // Start effects and the ready message wait until the second player joins, and then go to
        // both.
        if (run.players.size() == 2) {
            for (UUID id : run.players) {
                ServerPlayer p = player.getServer().getPlayerList().getPlayer(id);
                if (p != null) {
                    p.sendSystemMessage(Component.literal("§ePuissance 4 prêt ! Jouez normalement, puis cliquez sur Victoire quand vous avez aligné 4."));
                    GameEffects.start(p);
                }
            }
        }
    }

    private static void assignColors(Connect4Run run) {
        if (run.players.isEmpty()) return;

        // There are exactly two colours, and join refuses a third player, so a colour is always
        // left for a player who has none yet.
        List<String> colors = new ArrayList<>(List.of("rouge", "jaune"));
        Collections.shuffle(colors, RANDOM);
        // Example: the first player joins and the shuffle gives [jaune, rouge], so they get jaune.
        // On the second join a new shuffle runs, removeAll drops jaune, and the new player gets
        // rouge; computeIfAbsent leaves the first player's jaune untouched.
        colors.removeAll(run.colors.values());

        for (UUID id : run.players) {
            run.colors.computeIfAbsent(id, unused -> colors.remove(0));
        }
    }

    /**
     * The board is not inspected: clicking the victory marker while in a run declares the clicker
     * the winner and ends the round for both players.
     */
    private static void victory(ServerPlayer player) {
        String arenaName = PLAYER_ARENA.get(player.getUUID());
        if (arenaName == null) {
            player.sendSystemMessage(Component.literal("§cTu n'es pas dans une partie Puissance 4."));
            return;
        }

        Connect4Run run = RUNS.get(arenaName);
        if (run == null) return;

        if (!run.players.contains(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§cTu ne participes pas à cette partie."));
            return;
        }

        player.sendSystemMessage(Component.literal("§6Victoire validée !"));
        finish(player, run, true);
    }

    private static void quit(ServerPlayer player) {
        String arenaName = PLAYER_ARENA.get(player.getUUID());

        // A player who is not in a game is still sent to the lobby.
        if (arenaName == null) {
            player.sendSystemMessage(Component.literal("§cTu n'es pas dans une partie Puissance 4."));
            GameTeleports.toLobby(player);
            return;
        }

        Connect4Run run = RUNS.get(arenaName);
        if (run == null) return;

        player.sendSystemMessage(Component.literal("§cTu as quitté Puissance 4."));
        GameEffects.quit(player);
        finish(player, run, false);
    }

    /**
     * Ends the round for everyone in the run, whether it ended by victory, quit or disconnect.
     */
    private static void finish(ServerPlayer trigger, Connect4Run run, boolean victory) {
        // The arena is restored before any player is moved.
        resetStructure(run);

        // Iterates over a copy of the list; offline players get no message or teleport.
        for (UUID id : new ArrayList<>(run.players)) {
            ServerPlayer p = trigger.getServer().getPlayerList().getPlayer(id);
            if (p == null) continue;

            p.setGameMode(GameType.SURVIVAL);

            if (victory && id.equals(trigger.getUUID())) {
                p.sendSystemMessage(Component.literal("§6Tu as gagné Puissance 4 !"));
                GameEffects.win(p);
            } else if (victory) {
                p.sendSystemMessage(Component.literal("§e" + trigger.getName().getString() + " a gagné Puissance 4."));
            } else {
                p.sendSystemMessage(Component.literal("§ePartie Puissance 4 terminée."));
            }

            // The arena's spawn marker is also the exit point; the lobby is used only when the
            // arena has none.
            BlockPos spawn = firstMarker(run.arena, "spawn");
            if (spawn != null) teleportTo(p, spawn);
            else GameTeleports.toLobby(p);

            PLAYER_ARENA.remove(id);
        }

        // Clearing the run and removing it from RUNS means a later join builds a new run and a new
        // snapshot.
        run.players.clear();
        run.colors.clear();
        RUNS.remove(run.arena.name);
    }

    private static void saveStructure(Connect4Run run) {
        // If min or max could not be parsed, nothing is saved and structureSaved stays false, so
        // the next join tries again.
        if (run.level == null || run.min == null || run.max == null) return;

        run.savedBlocks.clear();

        for (BlockPos pos : BlockPos.betweenClosed(getSaveMin(run), getSaveMax(run))) {
            // betweenClosed reuses one mutable position while iterating, so each key must be
            // copied before it is stored.
            BlockPos immutable = pos.immutable();
            run.savedBlocks.put(immutable, run.level.getBlockState(immutable));
        }

        run.structureSaved = true;
    }

    private static void resetStructure(Connect4Run run) {
        if (run.level == null) return;

        if (run.min != null && run.max != null) {
            // Clear placed pieces first, then restore the saved snapshot
            for (BlockPos pos : BlockPos.betweenClosed(getSaveMin(run), getSaveMax(run))) {
                Block block = run.level.getBlockState(pos).getBlock();
                if (isConnect4FallingBlock(block)) {
                    // Flag 3 updates neighbours and sends the change to clients.
                    run.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // Every snapshotted block is written back, including the ones that were already unchanged.
        for (var entry : run.savedBlocks.entrySet()) {
            run.level.setBlock(entry.getKey(), entry.getValue(), 3);
        }
    }

    // The saved area extends 64 blocks below and 128 above the arena, clamped to the build height
    private static BlockPos getSaveMin(Connect4Run run) {
        int minX = Math.min(run.min.getX(), run.max.getX());
        // Example: an arena spanning Y 70 to 80 is saved from Y 6 up to Y 208, with each end
        // limited by the world's build height.
        int minY = Math.max(run.level.getMinBuildHeight(), Math.min(run.min.getY(), run.max.getY()) - 64);
        int minZ = Math.min(run.min.getZ(), run.max.getZ());
        return new BlockPos(minX, minY, minZ);
    }

    private static BlockPos getSaveMax(Connect4Run run) {
        int maxX = Math.max(run.min.getX(), run.max.getX());
        int maxY = Math.min(run.level.getMaxBuildHeight() - 1, Math.max(run.min.getY(), run.max.getY()) + 128);
        int maxZ = Math.max(run.min.getZ(), run.max.getZ());
        return new BlockPos(maxX, maxY, maxZ);
    }

    /**
     * Blocks of these six types inside the save area are turned to air before the snapshot is
     * restored. Any such block that was there at snapshot time comes back from the snapshot.
     */
    private static boolean isConnect4FallingBlock(Block block) {
        return block == Blocks.RED_SAND
                || block == Blocks.SAND
                || block == Blocks.RED_CONCRETE_POWDER
                || block == Blocks.YELLOW_CONCRETE_POWDER
                || block == Blocks.RED_CONCRETE
                || block == Blocks.YELLOW_CONCRETE;
    }

    /**
     * Scans every .json file in the arenas folder and keeps those with game "connect4" and a
     * parseable core. It returns the one whose core has the smallest squared distance to the
     * clicked block; on a tie, the file listed first wins.
     */
    private static SavedArena findNearestArena(ServerPlayer player, BlockPos origin) {
        try {
            Path dir = player.getServer()
                    .getServerDirectory()
                    .resolve("config")
                    .resolve("evominigames")
                    .resolve("arenas");

            // A missing folder is treated the same as having no arena.
            if (!Files.isDirectory(dir)) return null;

            SavedArena best = null;
            double bestDistance = Double.MAX_VALUE;

            try (Stream<Path> stream = Files.list(dir)) {
                for (Path file : stream.filter(p -> p.toString().endsWith(".json")).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        SavedArena arena = GSON.fromJson(reader, SavedArena.class);
                        if (arena == null || !"connect4".equals(arena.game)) continue;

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
            player.sendSystemMessage(Component.literal("§cErreur lecture arènes Puissance 4: " + e.getMessage()));
            return null;
        }
    }

    /**
     * Only the first position listed for a role is used.
     */
    private static BlockPos firstMarker(SavedArena arena, String role) {
        if (arena.markers == null) return null;

        List<String> list = arena.markers.get(role);
        if (list == null || list.isEmpty()) return null;

        return parsePos(list.get(0));
    }

    /**
     * Reads "x,y,z" with optional spaces, so " 10, 64 ,-5" gives (10, 64, -5). A null text, a
     * wrong number of parts or a non-integer part all return null.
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
     * Centres the player on the block and one block up, so they stand on top of the given
     * position.
     */
    private static void teleportTo(ServerPlayer player, BlockPos pos) {
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }

    private static class Connect4Run {
        final SavedArena arena;
        final ServerLevel level;
        final List<UUID> players = new ArrayList<>();
        final Map<UUID, String> colors = new HashMap<>();
        /**
         * Block states snapshotted by saveStructure, keyed by immutable position, and written back
         * by resetStructure.
         */
        final Map<BlockPos, BlockState> savedBlocks = new HashMap<>();
        /**
         * min and max are parsed once from the arena file and are null when unparseable;
         * saveStructure then skips the snapshot.
         */
        final BlockPos min;
        final BlockPos max;
        boolean structureSaved = false;

        Connect4Run(SavedArena arena, ServerLevel level) {
            this.arena = arena;
            this.level = level;
            this.min = parsePos(arena.min);
            this.max = parsePos(arena.max);
        }
    }

    /**
     * Gson fills these fields by name from an arena JSON file. Positions are "x,y,z" strings read
     * by parsePos, and markers maps a role name to a list of such strings.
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
}
