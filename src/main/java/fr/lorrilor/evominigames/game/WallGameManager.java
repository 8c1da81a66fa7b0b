/*
 * Runs the wall minigame on the server, driven by right-clicks on marker blocks whose game is
 * "wall". A start marker finds the nearest saved wall arena JSON under config/evominigames/arenas,
 * records a run for the player and teleports them to the arena's spawn marker. Finish and quit
 * markers remove that run and pass the player on to the end-spawn-or-lobby teleport. The static
 * ACTIVE map, keyed by player UUID, is the only state these handlers share. The per-tick handler
 * reads it to send any in-water player back to their spawn. Positions are stored as "x,y,z"
 * strings and parsed when needed.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class WallGameManager {
    /**
     * One shared Gson instance parses both the arena files and the lobby file; the target classes
     * need only plain fields for it.
     */
    private static final Gson GSON = new Gson();
    /**
     * Holds at most one run per player, because a second start for the same UUID replaces the
     * first. An entry is removed only by finish or quit, and presence here is what makes the tick
     * handler act on a player.
     */
    private static final Map<UUID, ActiveWallRun> ACTIVE = new HashMap<>();

    /**
     * Routes a right-click on a wall marker to start, finish or quit by the block's role string.
     * Clicks on any other block, or on markers of other games or roles, pass through untouched.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the server side keeps runs and teleports players, so the client copy of the event
        // is ignored.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos clickedPos = event.getPos();
        BlockState state = event.getLevel().getBlockState(clickedPos);
        Block block = state.getBlock();

        // The game and role come from the block class itself, not from block state, so each role
        // is its own registered block.
        if (!(block instanceof MarkerBlock marker)) return;
        if (!"wall".equals(marker.getGame())) return;

        String role = marker.getRole();

        // Cancelling with SUCCESS stops the click from also reaching the block's own use handler,
        // so the marker's coordinate message is not sent for these three roles.
        if ("start".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            startWall(player, clickedPos);
            return;
        }

        if ("finish".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            finishWall(player);
            return;
        }

        if ("quit".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            quitWall(player);
        }
    }

    /**
     * Checks every tick after the player's update, but costs only a map lookup for players without
     * a run.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ActiveWallRun run = ACTIVE.get(player.getUUID());
        if (run == null) return;

        ServerLevel level = player.serverLevel();
        // Besides isInWater, the fluid at the player's block and at the block beneath is checked.
        // This also catches a player standing in shallow water or on its surface.
        boolean inWater = player.isInWater()
                || level.getFluidState(player.blockPosition()).is(Fluids.WATER)
                || level.getFluidState(player.blockPosition().below()).is(Fluids.WATER);

        // Nothing is removed here, so the run stays active and the player is resent, with a fresh
        // message, on every tick they are still in water.
        if (inWater) {
            teleportTo(player, run.spawn);
            player.sendSystemMessage(Component.literal("§eRetour au départ du Mur des Épreuves."));
        }
    }

    /**
     * The arena is found by distance from the clicked start block, so several wall arenas can
     * coexist as long as each start marker sits nearest its own core.
     */
    private static void startWall(ServerPlayer player, BlockPos startPos) {
        SavedArena arena = findNearestWallArena(player, startPos);
        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène Wall sauvegardée trouvée près de ce bouton Start."));
            player.sendSystemMessage(Component.literal("§7Fais d'abord: /emg save wall_01"));
            return;
        }

        // Only the first position listed under the "spawn" role is used; any extra spawn markers
        // are ignored.
        BlockPos spawn = firstMarker(arena, "spawn");
        if (spawn == null) {
            player.sendSystemMessage(Component.literal("§cIl manque le bloc Wall Spawn dans cette arène."));
            return;
        }

        // The run is recorded before the teleport and effects, so a player already in a run is
        // simply reset to this arena's spawn.
        ACTIVE.put(player.getUUID(), new ActiveWallRun(arena.name, spawn));
        teleportTo(player, spawn);
        GameEffects.start(player);
        player.sendSystemMessage(Component.literal("§aMur des Épreuves lancé !"));
    }

    private static void finishWall(ServerPlayer player) {
        // Removing and checking in one step means a second finish click, or a finish without a
        // start, only gets the error message and no win effects.
        ActiveWallRun run = ACTIVE.remove(player.getUUID());
        if (run == null) {
            player.sendSystemMessage(Component.literal("§cTu n'es pas dans une partie du Mur des Épreuves."));
            return;
        }

        GameEffects.win(player);
        player.sendSystemMessage(Component.literal("§6Bravo ! Tu as réussi le Mur des Épreuves."));
        GameTeleports.toEndSpawnOrLobby(player, run.arenaName);
    }

    private static void quitWall(ServerPlayer player) {
        // Unlike finish, quit always applies effects and teleports, even with no active run; the
        // arena name is then null.
        ActiveWallRun run = ACTIVE.remove(player.getUUID());
        GameEffects.quit(player);
        player.sendSystemMessage(Component.literal("§cTu as quitté le Mur des Épreuves."));
        GameTeleports.toEndSpawnOrLobby(player, run != null ? run.arenaName : null);
    }

    private static void teleportToLobby(ServerPlayer player) {
        BlockPos lobby = readLobby(player);
        if (lobby == null) {
            player.sendSystemMessage(Component.literal("§cLobby non configuré. Pose Lobby Spawn puis fais /emg save lobby."));
            return;
        }
        teleportTo(player, lobby);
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
            player.sendSystemMessage(Component.literal("§cErreur lecture lobby: " + e.getMessage()));
            return null;
        }
    }

    /**
     * Scans every .json file in the arenas folder and keeps the wall arena whose core is closest
     * to origin. It returns null when the folder is missing, no file qualifies or listing fails.
     */
    private static SavedArena findNearestWallArena(ServerPlayer player, BlockPos origin) {
        try {
            Path dir = player.getServer().getServerDirectory()
                    .resolve("config")
                    .resolve("evominigames")
                    .resolve("arenas");

            if (!Files.isDirectory(dir)) return null;

            SavedArena best = null;
            double bestDistance = Double.MAX_VALUE;

            // The listing is collected first so the directory stream is closed by
            // try-with-resources before any file is opened.
            try (Stream<Path> stream = Files.list(dir)) {
                List<Path> files = stream
                        .filter(p -> p.toString().endsWith(".json"))
                        .toList();

                for (Path file : files) {
                    // Each file gets its own try, so an unreadable or malformed arena is skipped
                    // silently instead of aborting the whole scan.
                    try (Reader reader = Files.newBufferedReader(file)) {
                        SavedArena arena = GSON.fromJson(reader, SavedArena.class);
                        // Arenas of other games, or files whose core string does not parse, are
                        // never candidates.
                        if (arena == null || !"wall".equals(arena.game)) continue;

                        BlockPos core = parsePos(arena.core);
                        if (core == null) continue;

                        // Squared distance keeps the same order as true distance without a square
                        // root. Example: core (10,64,0) and origin (13,64,4) give 9+0+16 = 25. On
                        // a tie the strict < keeps whichever file came first in the listing.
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
            player.sendSystemMessage(Component.literal("§cErreur lecture arènes Wall: " + e.getMessage()));
            return null;
        }
    }

    /**
     * Returns the first position under the given role, or null when the arena has no markers map,
     * no such role, an empty list or an unparsable entry.
     */
    private static BlockPos firstMarker(SavedArena arena, String role) {
        if (arena.markers == null) return null;
        List<String> list = arena.markers.get(role);
        if (list == null || list.isEmpty()) return null;
        return parsePos(list.get(0));
    }

    /**
     * Parses "x,y,z" with optional spaces, e.g. " 12, 64 ,-3" gives (12,64,-3). Wrong part counts,
     * non-integers and null text all end as null rather than an exception.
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
     * Centres the player on the block and puts their feet one block up, e.g. block (4,70,-2) sends
     * them to (4.5, 71.0, -1.5), standing on top of it.
     */
    private static void teleportTo(ServerPlayer player, BlockPos pos) {
        player.teleportTo(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D);
    }

    /**
     * Everything one player's run needs afterwards: the arena name for the end teleport and the
     * spawn for water resets.
     */
    private static class ActiveWallRun {
        final String arenaName;
        final BlockPos spawn;

        ActiveWallRun(String arenaName, BlockPos spawn) {
            this.arenaName = arenaName;
            this.spawn = spawn;
        }
    }

    /**
     * Gson target for an arena file; this class reads only name, game, core and markers. Markers
     * map a role to its "x,y,z" positions.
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

    private static class LobbyData {
        String dimension;
        String spawn;
    }
}
