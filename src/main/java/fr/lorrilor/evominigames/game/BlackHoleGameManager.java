/*
 * Runs a last-survivor minigame in which players join through marker blocks, are teleported to
 * shuffled spawns, and become spectators when they touch water or leave the arena bounds.
 * Right-click events on marker blocks route to join, start or quit, and each of these finds the
 * saved arena whose core is nearest the clicked block by reading JSON files under the server's
 * config directory. Per-arena state lives in a BlackHoleRun keyed by arena name, while
 * PLAYER_ARENA maps each queued player back to that name, so both static maps must be updated
 * together. A per-tick check eliminates players, and once one or none remain alive, finishGame
 * announces the result, sends everyone away and drops the run.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class BlackHoleGameManager {
    private static final Gson GSON = new Gson();
    /**
     * Keyed by arena name; join and start create an entry lazily, and it is removed when its queue
     * empties or the game finishes.
     */
    private static final Map<String, BlackHoleRun> RUNS = new HashMap<>();
    /**
     * Each player belongs to at most one arena; join checks this map to refuse a second join, and
     * tick, logout and quit use it to find the player's run.
     */
    private static final Map<UUID, String> PLAYER_ARENA = new HashMap<>();
    // Players whose first tick after teleporting to a spawn is skipped by the elimination check
    private static final Set<UUID> START_COOLDOWN = new HashSet<>();

    /**
     * Only server-side clicks by a ServerPlayer on a MarkerBlock whose game is "blackhole" are
     * handled; any other role falls through without cancelling, so the click proceeds normally.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos clickedPos = event.getPos();
        BlockState state = event.getLevel().getBlockState(clickedPos);
        Block block = state.getBlock();
        if (!(block instanceof MarkerBlock marker)) return;
        if (!"blackhole".equals(marker.getGame())) return;

        String role = marker.getRole();
        if ("join".equals(role)) {
            // Cancelling with SUCCESS keeps the normal block interaction from also running for
            // this click.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            join(player, clickedPos);
        } else if ("start".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            start(player, clickedPos);
        } else if ("quit".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            quit(player);
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String arenaName = PLAYER_ARENA.get(player.getUUID());
        if (arenaName == null) return;

        BlackHoleRun run = RUNS.get(arenaName);
        if (run == null || !run.started) return;
        if (!run.alive.contains(player.getUUID())) return;
        // Set.remove both tests and clears the flag, so exactly one tick is skipped per start.
        if (START_COOLDOWN.remove(player.getUUID())) return;

        BlockPos feet = player.blockPosition();
        BlockPos below = feet.below();

        // Water is detected three ways: the player's own in-water flag, fluid in the feet block,
        // or fluid in the block below, so standing on a water surface also counts.
        boolean touchingWater = player.isInWater()
                || player.serverLevel().getFluidState(feet).is(Fluids.WATER)
                || player.serverLevel().getFluidState(below).is(Fluids.WATER);

        boolean outsideOrTooLow = false;
        if (run.min != null && run.max != null) {
            // Example with min (0,64,0) and max (20,70,20): a Y of 55.9 is below 56 and
            // eliminates, x=22 is still allowed and x=23 is out. Y uses the exact position while X
            // and Z use block coordinates; the whole check is skipped if min or max failed to
            // parse.
            outsideOrTooLow = player.getY() < run.min.getY() - 8
                    || feet.getX() < run.min.getX() - 2
                    || feet.getX() > run.max.getX() + 2
                    || feet.getZ() < run.min.getZ() - 2
                    || feet.getZ() > run.max.getZ() + 2;
        }

        if (touchingWater || outsideOrTooLow) {
            eliminate(player, run);
        }
    }

    /**
     * Mirrors quit's bookkeeping but sends no message and does no teleport, since the player is
     * leaving.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String arenaName = PLAYER_ARENA.remove(player.getUUID());
        if (arenaName == null) return;

        BlackHoleRun run = RUNS.get(arenaName);
        if (run == null) return;

        run.players.remove(player.getUUID());
        run.alive.remove(player.getUUID());
        START_COOLDOWN.remove(player.getUUID());

        // An empty queue just drops the run; otherwise a started game left with one or no alive
        // players is finished, and the leaving player is passed only so finishGame can reach the
        // server.
        if (run.players.isEmpty()) {
            RUNS.remove(run.arena.name);
        } else if (run.started && run.alive.size() <= 1) {
            finishGame(player, run);
        }
    }

    private static void join(ServerPlayer player, BlockPos clickedPos) {
        SavedArena arena = findNearestArena(player, clickedPos);
        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène Black Hole sauvegardée près de ce bloc Join."));
            player.sendSystemMessage(Component.literal("§7Fais d'abord: /emg save blackhole_01"));
            return;
        }

        // The run keeps the arena object read at this moment, so its bounds and markers stay fixed
        // for the run's lifetime.
        BlackHoleRun run = RUNS.computeIfAbsent(arena.name, name -> new BlackHoleRun(arena));
        if (run.started) {
            player.sendSystemMessage(Component.literal("§cLa partie Black Hole est déjà lancée."));
            return;
        }
        // The cap of 8 counts queued players, online or not.
        if (run.players.size() >= 8) {
            player.sendSystemMessage(Component.literal("§cMaximum 8 joueurs pour Black Hole."));
            return;
        }

        // A player already queued for any arena, not only this one, gets the "already in the
        // queue" message.
        if (!PLAYER_ARENA.containsKey(player.getUUID())) {
            run.players.add(player.getUUID());
            PLAYER_ARENA.put(player.getUUID(), run.arena.name);
            player.sendSystemMessage(Component.literal("§aTu as rejoint Black Hole."));
        } else {
            player.sendSystemMessage(Component.literal("§eTu es déjà dans la file Black Hole."));
        }
    }

    /**
     * The clicking player does not have to be in the queue; starting needs only an unstarted run
     * with enough players and at least one spawn.
     */
    private static void start(ServerPlayer player, BlockPos clickedPos) {
        SavedArena arena = findNearestArena(player, clickedPos);
        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène Black Hole sauvegardée."));
            return;
        }

        BlackHoleRun run = RUNS.computeIfAbsent(arena.name, name -> new BlackHoleRun(arena));
        if (run.started) {
            player.sendSystemMessage(Component.literal("§cLa partie Black Hole est déjà lancée."));
            return;
        }
        if (run.players.size() < 2) {
            player.sendSystemMessage(Component.literal("§cIl faut au moins 2 joueurs pour lancer Black Hole."));
            return;
        }

        List<BlockPos> spawns = getBlackHoleSpawns(arena);
        if (spawns.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cIl manque les spawns Black Hole."));
            player.sendSystemMessage(Component.literal("§7Pose Spawn 1 à 4 - Black Hole, ou l'ancien Spawn - Black Hole en fallback."));
            return;
        }

        // After shuffling, spawns are dealt round-robin: with 4 spawns and 6 players, the 5th and
        // 6th players reuse the first two shuffled spawns, and with only the fallback spawn
        // everyone shares it.
        Collections.shuffle(spawns);

        run.started = true;
        // The first shuffled spawn is kept as the spectator destination when the arena has no
        // spectator_spawn marker.
        run.spawn = spawns.get(0);
        run.spectatorSpawn = firstMarker(arena, "spectator_spawn");
        run.alive.clear();
        run.alive.addAll(run.players);

        int spawnIndex = 0;
        for (UUID id : run.players) {
            ServerPlayer p = player.getServer().getPlayerList().getPlayer(id);
            if (p != null) {
                p.setGameMode(GameType.ADVENTURE);
                // The cooldown is set before teleporting so the next tick does not judge the
                // player at their pre-teleport position.
                START_COOLDOWN.add(id);
                BlockPos chosenSpawn = spawns.get(spawnIndex % spawns.size());
                spawnIndex++;
                teleportTo(p, chosenSpawn);
                GameEffects.start(p);
                p.sendSystemMessage(Component.literal("§5Black Hole lancé ! Dernier survivant = gagnant."));
            }
        }
    }

    private static void eliminate(ServerPlayer player, BlackHoleRun run) {
        // remove returns false for a player who is already out, so repeated ticks or calls do
        // nothing.
        if (!run.alive.remove(player.getUUID())) return;

        player.setGameMode(GameType.SPECTATOR);
        BlockPos spectate = run.spectatorSpawn != null ? run.spectatorSpawn : run.spawn;
        if (spectate != null) teleportTo(player, spectate);
        player.sendSystemMessage(Component.literal("§cTu as touché l'eau. Tu passes spectateur."));

        // Using <= 1 lets finishGame handle both a single survivor and an empty alive set.
        if (run.alive.size() <= 1) finishGame(player, run);
    }

    private static void finishGame(ServerPlayer trigger, BlackHoleRun run) {
        // With exactly one alive player the iterator yields that winner; an empty set gives null
        // and a no-winner message.
        UUID winnerId = run.alive.isEmpty() ? null : run.alive.iterator().next();

        // Loops over a copy of the queue; afterwards the run's sets are cleared and the run is
        // removed, so no state survives the game.
        for (UUID id : new ArrayList<>(run.players)) {
            ServerPlayer p = trigger.getServer().getPlayerList().getPlayer(id);
            if (p == null) continue;
            p.setGameMode(GameType.ADVENTURE);
            if (winnerId != null && id.equals(winnerId)) {
                GameEffects.win(p);
                p.sendSystemMessage(Component.literal("§6Tu as gagné Black Hole !"));
            } else if (winnerId != null) {
                // The winner is looked up again for the name, with "un joueur" used when they are
                // not online.
                ServerPlayer winner = trigger.getServer().getPlayerList().getPlayer(winnerId);
                String name = winner != null ? winner.getName().getString() : "un joueur";
                p.sendSystemMessage(Component.literal("§e" + name + " a gagné Black Hole !"));
            } else {
                p.sendSystemMessage(Component.literal("§ePartie Black Hole terminée."));
            }
            GameTeleports.toEndSpawnOrLobby(p, run.arena.name);
            PLAYER_ARENA.remove(id);
            START_COOLDOWN.remove(id);
        }

        run.players.clear();
        run.alive.clear();
        RUNS.remove(run.arena.name);
    }

    /**
     * A player who is not in any game is still sent to the lobby after the error message.
     */
    private static void quit(ServerPlayer player) {
        String arenaName = PLAYER_ARENA.remove(player.getUUID());
        if (arenaName == null) {
            player.sendSystemMessage(Component.literal("§cTu n'es pas dans une partie Black Hole."));
            GameTeleports.toLobby(player);
            return;
        }

        BlackHoleRun run = RUNS.get(arenaName);
        if (run == null) return;

        run.players.remove(player.getUUID());
        run.alive.remove(player.getUUID());
        START_COOLDOWN.remove(player.getUUID());
        player.setGameMode(GameType.ADVENTURE);
        GameEffects.quit(player);
        player.sendSystemMessage(Component.literal("§cTu as quitté Black Hole."));
        GameTeleports.toEndSpawnOrLobby(player, run.arena.name);

        if (run.players.isEmpty()) {
            RUNS.remove(run.arena.name);
        } else if (run.started && run.alive.size() <= 1) {
            finishGame(player, run);
        }
    }

    /**
     * Reads the lobby position from disk on every call and tells the player when none is
     * configured.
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
     * Reads config/evominigames/lobby.json under the server directory; a missing file, an empty
     * document or a missing spawn yields null, and read or parse errors are reported to the player
     * before returning null.
     */
    private static BlockPos readLobby(ServerPlayer player) {
        try {
            Path file = player.getServer().getServerDirectory().resolve("config").resolve("evominigames").resolve("lobby.json");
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
     * Scans every .json file in config/evominigames/arenas, keeps "blackhole" arenas with a
     * parseable core and returns the one nearest the origin by squared distance. Unreadable files
     * are skipped silently, and a tie keeps whichever file the directory listing returned first.
     */
    private static SavedArena findNearestArena(ServerPlayer player, BlockPos origin) {
        try {
            Path dir = player.getServer().getServerDirectory().resolve("config").resolve("evominigames").resolve("arenas");
            if (!Files.isDirectory(dir)) return null;

            SavedArena best = null;
            double bestDistance = Double.MAX_VALUE;

            try (Stream<Path> stream = Files.list(dir)) {
                for (Path file : stream.filter(p -> p.toString().endsWith(".json")).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        SavedArena arena = GSON.fromJson(reader, SavedArena.class);
                        if (arena == null || !"blackhole".equals(arena.game)) continue;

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
            player.sendSystemMessage(Component.literal("§cErreur lecture arènes Black Hole: " + e.getMessage()));
            return null;
        }
    }

    /**
     * Tries spawn_1 through spawn_4, taking only the first position of each role, and falls back
     * to the plain "spawn" role only when none of the four exist.
     */
    private static List<BlockPos> getBlackHoleSpawns(SavedArena arena) {
        List<BlockPos> spawns = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            BlockPos pos = firstMarker(arena, "spawn_" + i);
            if (pos != null) spawns.add(pos);
        }
        if (spawns.isEmpty()) {
            BlockPos oldSpawn = firstMarker(arena, "spawn");
            if (oldSpawn != null) spawns.add(oldSpawn);
        }
        return spawns;
    }

    /**
     * Only the first position stored for a role is used; a missing markers map or role gives null.
     */
    private static BlockPos firstMarker(SavedArena arena, String role) {
        if (arena.markers == null) return null;
        List<String> list = arena.markers.get(role);
        if (list == null || list.isEmpty()) return null;
        return parsePos(list.get(0));
    }

    /**
     * Expects "x,y,z" with optional spaces, e.g. " 10, 64 ,-5" becomes (10,64,-5); a wrong part
     * count, a non-integer or null text (its split throws and is caught) all give null.
     */
    private static BlockPos parsePos(String text) {
        try {
            String[] split = text.split(",");
            if (split.length != 3) return null;
            return new BlockPos(Integer.parseInt(split[0].trim()), Integer.parseInt(split[1].trim()), Integer.parseInt(split[2].trim()));
        } catch (Exception e) {
            return null;
        }
    }

    private static void teleportTo(ServerPlayer player, BlockPos pos) {
        // Centers the player on the block and one above it: (10,64,-5) becomes (10.5,65.0,-4.5),
        // so a stored position names the block the player stands on.
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }

    /**
     * Holds one arena's game: players keeps join order, which decides spawn assignment, and alive
     * is the shrinking subset still in play once started.
     */
    private static class BlackHoleRun {
        final SavedArena arena;
        final List<UUID> players = new ArrayList<>();
        final Set<UUID> alive = new HashSet<>();
        boolean started = false;
        BlockPos spawn;
        BlockPos spectatorSpawn;
        BlockPos min;
        BlockPos max;

        BlackHoleRun(SavedArena arena) {
            this.arena = arena;
            // Bounds are parsed once here; a null min or max disables the out-of-bounds check in
            // onPlayerTick.
            this.min = parsePos(arena.min);
            this.max = parsePos(arena.max);
        }
    }

    /**
     * Gson maps the saved arena JSON onto these fields; positions are "x,y,z" strings, and markers
     * maps a role name to a list of such strings.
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
     * Gson target for lobby.json; spawn is an "x,y,z" string read by parsePos.
     */
    private static class LobbyData {
        String dimension;
        String spawn;
    }
}
