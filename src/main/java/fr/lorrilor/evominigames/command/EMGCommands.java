/*
 * Defines the operator-only /emg command, which records the location of marker blocks as
 * pretty-printed JSON under the server's config/evominigames folder. Each save scans a cube
 * reaching 96 blocks from the player on every axis. "save lobby" writes the nearest lobby spawn
 * marker to lobby.json. "save <name>" picks the mini-game whose core marker is nearest and that
 * also has both corner markers. It writes that game's core, corners, bounding box and every marker
 * of that game, grouped by role, to arenas/<name>.json. Positions are stored as "x,y,z" strings,
 * and failures are reported in chat with a return value of 0.
 */
package fr.lorrilor.evominigames.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;

import fr.lorrilor.evominigames.registry.MarkerBlock;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class EMGCommands {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The scan covers 193 × 193 × 193 = 7,189,057 block lookups per command run, so raising this
     * grows the cost cubically.
     */
    private static final int SCAN_RADIUS = 96;

    public static void register(RegisterCommandsEvent event) {
        // The literal "lobby" sits beside the word argument; Brigadier prefers an exact literal
        // match, so "/emg save lobby" runs saveLobby instead of saving an arena called lobby.
        event.getDispatcher().register(
                Commands.literal("emg")
                        .requires(source -> source.hasPermission(2))

                        .then(Commands.literal("save")
                                .then(Commands.literal("lobby")
                                        .executes(ctx -> saveLobby(ctx.getSource().getPlayerOrException()))
                                )
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> saveArena(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "name")
                                        ))
                                )
                        )

                        .then(Commands.literal("info")
                                .executes(ctx -> info(ctx.getSource().getPlayerOrException()))
                        )
        );
    }

    private static int info(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("§6EvoMiniGames CLEAN 0.4.0"));
        player.sendSystemMessage(Component.literal("§eLobby: pose Lobby Spawn, puis /emg save lobby"));
        player.sendSystemMessage(Component.literal("§eArène: pose Core + Point A + Point B du même jeu, puis /emg save <nom>"));
        // Returning 1 reports one successful execution to Brigadier; the save methods return 0 on
        // failure.
        return 1;
    }

    private static int saveLobby(ServerPlayer player) {
        try {
            ServerLevel level = player.serverLevel();
            // Lobby spawns are identified by the marker pair game "lobby" and role "spawn".
            BlockPos lobbySpawn = findNearestMarker(level, player.blockPosition(), "lobby", "spawn");

            if (lobbySpawn == null) {
                player.sendSystemMessage(Component.literal("§cAucun Lobby Spawn trouvé dans un rayon de 96 blocs."));
                return 0;
            }

            LobbyData data = new LobbyData();
            // Stored as a resource location string such as "minecraft:overworld", so the spawn can
            // be matched to its dimension.
            data.dimension = level.dimension().location().toString();
            data.spawn = pos(lobbySpawn);

            Path dir = player.getServer().getServerDirectory()
                    .resolve("config")
                    .resolve("evominigames");

            Files.createDirectories(dir);
            // createDirectories does nothing when the folder exists, and writeString replaces any
            // earlier lobby.json.
            Files.writeString(dir.resolve("lobby.json"), GSON.toJson(data));

            player.sendSystemMessage(Component.literal("§aLobby sauvegardé: §f" + lobbySpawn.toShortString()));
            return 1;
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§cErreur lobby: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    private static int saveArena(ServerPlayer player, String name) {
        try {
            ServerLevel level = player.serverLevel();
            FoundArena found = findNearestArena(level, player.blockPosition());

            if (found == null) {
                player.sendSystemMessage(Component.literal("§cAucune arène trouvée. Il faut Core + Point A + Point B du même mini-jeu."));
                return 0;
            }

            // Normalising the corners makes the box independent of which point is A. For example,
            // A=(10,64,-5) and B=(2,70,3) give min (2,64,-5) and max (10,70,3).
            BlockPos min = min(found.pointA, found.pointB);
            BlockPos max = max(found.pointA, found.pointB);

            SavedArena arena = new SavedArena();
            arena.name = name;
            arena.game = found.game;
            arena.dimension = level.dimension().location().toString();
            arena.core = pos(found.core);
            arena.pointA = pos(found.pointA);
            arena.pointB = pos(found.pointB);
            arena.min = pos(min);
            arena.max = pos(max);
            arena.markers = found.markers;

            Path dir = player.getServer().getServerDirectory()
                    .resolve("config")
                    .resolve("evominigames")
                    .resolve("arenas");

            Files.createDirectories(dir);
            // The name comes from StringArgumentType.word, so it has no spaces; saving under an
            // existing name replaces that arena file.
            Files.writeString(dir.resolve(name + ".json"), GSON.toJson(arena));

            player.sendSystemMessage(Component.literal("§aArène sauvegardée: §f" + name + " §7(" + found.game + ")"));
            player.sendSystemMessage(Component.literal("§7Zone: " + min.toShortString() + " -> " + max.toShortString()));

            return 1;
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§cErreur: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the matching marker with the smallest squared distance to origin, or null if none is
     * in range. On equal distances the one reached first in scan order is kept, because the
     * comparison is strict.
     */
    private static BlockPos findNearestMarker(ServerLevel level, BlockPos origin, String game, String role) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (BlockPos p : BlockPos.betweenClosed(
                origin.offset(-SCAN_RADIUS, -SCAN_RADIUS, -SCAN_RADIUS),
                origin.offset(SCAN_RADIUS, SCAN_RADIUS, SCAN_RADIUS)
        )) {
            Block block = level.getBlockState(p).getBlock();
            if (block instanceof MarkerBlock marker) {
                if (game.equals(marker.getGame()) && role.equals(marker.getRole())) {
                    double d = p.distSqr(origin);
                    if (d < bestDistance) {
                        bestDistance = d;
                        // betweenClosed hands out one reused mutable position, so a copy is needed
                        // before storing it beyond this iteration.
                        best = p.immutable();
                    }
                }
            }
        }

        return best;
    }

    /**
     * One pass over the cube collects data per game id: the nearest core with its distance, a
     * point_a, a point_b, and every marker grouped by role. The arena is then chosen from games
     * that have all three roles. Returns null if no game qualifies.
     */
    private static FoundArena findNearestArena(ServerLevel level, BlockPos origin) {
        Map<String, BlockPos> coreByGame = new HashMap<>();
        Map<String, Integer> distByGame = new HashMap<>();
        Map<String, BlockPos> aByGame = new HashMap<>();
        Map<String, BlockPos> bByGame = new HashMap<>();
        Map<String, Map<String, List<String>>> markersByGame = new HashMap<>();

        for (BlockPos p : BlockPos.betweenClosed(
                origin.offset(-SCAN_RADIUS, -SCAN_RADIUS, -SCAN_RADIUS),
                origin.offset(SCAN_RADIUS, SCAN_RADIUS, SCAN_RADIUS)
        )) {
            Block block = level.getBlockState(p).getBlock();
            if (block instanceof MarkerBlock marker) {
                String game = marker.getGame();
                String role = marker.getRole();

                // Lobby markers never form an arena, so they are kept out of every map.
                if ("lobby".equals(game)) continue;

                // TreeMap orders the roles alphabetically in the saved JSON; positions within one
                // role follow scan order.
                markersByGame.computeIfAbsent(game, g -> new TreeMap<>())
                        .computeIfAbsent(role, r -> new ArrayList<>())
                        .add(pos(p.immutable()));

                if ("core".equals(role)) {
                    // The int cast cannot overflow, because the largest squared distance in the
                    // cube is 3 × 96² = 27,648.
                    int d = (int) p.distSqr(origin);
                    if (!distByGame.containsKey(game) || d < distByGame.get(game)) {
                        distByGame.put(game, d);
                        coreByGame.put(game, p.immutable());
                    }
                } else if ("point_a".equals(role)) {
                    // Unlike cores, corners are not chosen by distance: a later point_a of the
                    // same game in scan order replaces an earlier one, and the same holds for
                    // point_b.
                    aByGame.put(game, p.immutable());
                } else if ("point_b".equals(role)) {
                    bByGame.put(game, p.immutable());
                }
            }
        }

        String bestGame = null;
        int bestDist = Integer.MAX_VALUE;

        // Games lacking either corner are skipped. Among the rest, the nearest core wins; ties go
        // to whichever game the HashMap yields first.
        for (String game : coreByGame.keySet()) {
            if (!aByGame.containsKey(game) || !bByGame.containsKey(game)) continue;
            int d = distByGame.get(game);
            if (d < bestDist) {
                bestDist = d;
                bestGame = game;
            }
        }

        if (bestGame == null) return null;

        FoundArena f = new FoundArena();
        f.game = bestGame;
        f.core = coreByGame.get(bestGame);
        f.pointA = aByGame.get(bestGame);
        f.pointB = bByGame.get(bestGame);
        f.markers = markersByGame.getOrDefault(bestGame, Map.of());
        return f;
    }

    private static BlockPos min(BlockPos a, BlockPos b) {
        return new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
    }

    private static BlockPos max(BlockPos a, BlockPos b) {
        return new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    /**
     * Comma-joined coordinates with no spaces, e.g. (-12,64,300) becomes "-12,64,300"; markers are
     * stored in the same format.
     */
    private static String pos(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /**
     * Result of findNearestArena; markers is replaced by the chosen game's role map before use.
     */
    private static class FoundArena {
        String game;
        BlockPos core;
        BlockPos pointA;
        BlockPos pointB;
        Map<String, List<String>> markers = new TreeMap<>();
    }

    /**
     * Gson writes fields under their Java names, so renaming a field changes the key in saved
     * arena files.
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
     * Serialised as lobby.json with the same field-name-as-key rule as SavedArena.
     */
    private static class LobbyData {
        String dimension;
        String spawn;
    }
}
