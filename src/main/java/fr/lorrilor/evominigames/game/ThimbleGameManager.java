/*
 * Runs the server side of the thimble minigame: queued players drop from a spawn platform, landing
 * in water turns that spot into their wool and sends them back up, and landing on wool eliminates
 * them. Three event hooks drive it. Right-clicks on thimble marker blocks dispatch to join, quit
 * or start; each player tick checks a started run's living players for a landing; logout removes
 * the player. Per-arena state lives in ThimbleRun objects keyed by arena name in RUNS, with
 * PLAYER_ARENA mapping each queued player back to their arena and POST_WATER_DELAY holding a
 * per-player cooldown. Arena and lobby JSON files under the server's config/evominigames folder
 * are read again on every lookup, and resetAndRemove turns placed wool back into water and drops
 * the run.
 */
package fr.lorrilor.evominigames.game;

import com.google.gson.Gson;

import fr.lorrilor.evominigames.registry.MarkerBlock;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ThimbleGameManager {

    /**
     * One Gson instance parses both arena files and lobby.json into the nested data classes.
     */
    private static final Gson GSON = new Gson();

    /**
     * Active runs keyed by arena name; an entry is created lazily by join or start and removed
     * only by resetAndRemove.
     */
    private static final Map<String, ThimbleRun> RUNS = new HashMap<>();
    /**
     * A player present here is in some queue, which is how join refuses a second queue and how
     * tick and logout find the player's run.
     */
    private static final Map<UUID, String> PLAYER_ARENA = new HashMap<>();
    private static final Map<UUID, Integer> SAFE_TICKS = new HashMap<>();
    private static final Set<UUID> ARMED_PLAYERS = new HashSet<>();
    /**
     * Ticks left during which onPlayerTick ignores a player after a water landing: set to 12, then
     * counted down 12, 11 … 1, so checks resume on the 13th tick.
     */
    private static final Map<UUID, Integer> POST_WATER_DELAY = new HashMap<>();

    /**
     * Colours handed out in this order, each joining player getting the first one free. The array
     * length (8) is also the player cap checked in join.
     */
    private static final Block[] WOOLS = new Block[]{
            Blocks.RED_WOOL,
            Blocks.BLUE_WOOL,
            Blocks.YELLOW_WOOL,
            Blocks.GREEN_WOOL,
            Blocks.ORANGE_WOOL,
            Blocks.PURPLE_WOOL,
            Blocks.CYAN_WOOL,
            Blocks.PINK_WOOL
    };

    /**
     * Holds every vanilla wool colour, not only the eight handed out, so the white fallback and
     * any other wool also count as a miss.
     */
    private static final Set<Block> ALL_WOOLS = Set.of(
            Blocks.WHITE_WOOL,
            Blocks.LIGHT_GRAY_WOOL,
            Blocks.GRAY_WOOL,
            Blocks.BLACK_WOOL,
            Blocks.BROWN_WOOL,
            Blocks.RED_WOOL,
            Blocks.ORANGE_WOOL,
            Blocks.YELLOW_WOOL,
            Blocks.LIME_WOOL,
            Blocks.GREEN_WOOL,
            Blocks.CYAN_WOOL,
            Blocks.LIGHT_BLUE_WOOL,
            Blocks.BLUE_WOOL,
            Blocks.PURPLE_WOOL,
            Blocks.MAGENTA_WOOL,
            Blocks.PINK_WOOL
    );

    /**
     * Drops a disconnecting player from every per-run structure; an emptied queue resets the
     * arena, and in a started game the departure may leave one survivor and end it.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String arenaName = PLAYER_ARENA.remove(player.getUUID());
        if (arenaName == null) return;

        ThimbleRun run = RUNS.get(arenaName);
        if (run == null) return;

        run.players.remove(player.getUUID());
        run.alive.remove(player.getUUID());
        run.activeJumpers.remove(player.getUUID());
        POST_WATER_DELAY.remove(player.getUUID());
        run.playerWool.remove(player.getUUID());

        if (run.players.isEmpty()) {
            resetAndRemove(run);
            return;
        }

        if (run.started) {
            checkVictory(player, run);
        }
    }

    /**
     * Only thimble markers are handled, and the click is consumed before the role is tested, so an
     * unknown role does nothing at all.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos clickedPos = event.getPos();
        BlockState state = event.getLevel().getBlockState(clickedPos);
        Block block = state.getBlock();

        if (!(block instanceof MarkerBlock marker)) return;
        if (!"thimble".equals(marker.getGame())) return;

        String role = marker.getRole();

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);

        if ("join".equals(role)) {
            join(player, clickedPos);
        } else if ("quit".equals(role)) {
            quit(player);
        } else if (role.startsWith("start_level_")) {
            // Suffix test: "start_level_2" gives 2, and any suffix other than _1 or _2 falls
            // through to 3.
            int level = role.endsWith("_1") ? 1 : role.endsWith("_2") ? 2 : 3;
            start(player, clickedPos, level);
        }
    }

    /**
     * A living player in a started run moves through three phases: waiting on the platform,
     * falling while in activeJumpers until touching wool or water, then a cooldown in
     * POST_WATER_DELAY before the next jump is tracked.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String arenaName = PLAYER_ARENA.get(player.getUUID());
        if (arenaName == null) return;

        ThimbleRun run = RUNS.get(arenaName);
        if (run == null || !run.started) return;
        if (!run.alive.contains(player.getUUID())) return;

        // The cooldown returns before any check, so the player is not measured against the
        // platform height during the ticks right after being teleported back.
        Integer waterDelay = POST_WATER_DELAY.get(player.getUUID());
        if (waterDelay != null) {
            if (waterDelay <= 1) {
                POST_WATER_DELAY.remove(player.getUUID());
            } else {
                POST_WATER_DELAY.put(player.getUUID(), waterDelay - 1);
            }
            return;
        }

        if (!run.activeJumpers.contains(player.getUUID())) {
            if (run.spawn == null) return;

            // A player counts as jumping once they have dropped below the spawn platform.
            if (player.getY() < run.spawn.getY() - 1.25) {
                // With the spawn marker at y=100, teleportTo puts the player at y=101, and they
                // are flagged once below 98.75, more than two blocks under the standing height.
                run.activeJumpers.add(player.getUUID());
                run.jumpedPlayers.add(player.getUUID());
            } else {
                return;
            }
        }

        // Both the feet cell and the cell under it are tested, since a player resting on a block
        // has their feet in the cell above it.
        BlockPos feet = player.blockPosition();
        BlockPos below = feet.below();

        Block blockAtFeet = player.serverLevel().getBlockState(feet).getBlock();
        Block blockBelow = player.serverLevel().getBlockState(below).getBlock();

        boolean inWater = player.isInWater()
                || player.serverLevel().getFluidState(feet).is(Fluids.WATER)
                || player.serverLevel().getFluidState(below).is(Fluids.WATER);

        boolean touchedWool = ALL_WOOLS.contains(blockAtFeet) || ALL_WOOLS.contains(blockBelow);

        // Wool is tested before water, so a landing touching both counts as a miss.
        if (touchedWool) {
            eliminate(player, run);
            return;
        }

        if (inWater) {
            // The feet cell is filled when it holds water, otherwise the cell below.
            BlockPos replacePos = player.serverLevel().getFluidState(feet).is(Fluids.WATER)
                    ? feet
                    : below;

            Block wool = run.playerWool.get(player.getUUID());
            if (wool == null) wool = Blocks.WHITE_WOOL;

            // The new block goes into placedWool so resetAndRemove can turn it back to water, and
            // it becomes a wool target that eliminates later jumpers who land on it.
            player.serverLevel().setBlock(replacePos, wool.defaultBlockState(), Block.UPDATE_ALL);
            run.placedWool.add(replacePos.immutable());
            // Leaving activeJumpers puts the player back in the waiting phase once the cooldown
            // ends.
            run.activeJumpers.remove(player.getUUID());
            POST_WATER_DELAY.put(player.getUUID(), 12);
            teleportTo(player, run.spawn);
            GameEffects.success(player);
            player.sendSystemMessage(Component.literal("§aRéussi ! Continue."));
        }
    }

    /**
     * Queues the player at the thimble arena whose core is nearest the clicked block. It refuses a
     * started run, a player already in any queue, or a full queue, and gives the player the first
     * free colour.
     */
    private static void join(ServerPlayer player, BlockPos clickedPos) {
        SavedArena arena = findNearestArena(player, clickedPos);

        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène Dé à coudre sauvegardée près de ce bloc Join."));
            player.sendSystemMessage(Component.literal("§7Fais d'abord: /emg save thimble_01"));
            return;
        }

        // The first joiner creates the run, and later joiners near the same arena share it.
        ThimbleRun run = RUNS.computeIfAbsent(arena.name, name -> new ThimbleRun(arena));

        if (run.started) {
            player.sendSystemMessage(Component.literal("§cLa partie Dé à coudre est déjà lancée."));
            return;
        }

        if (PLAYER_ARENA.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§eTu es déjà dans la file Dé à coudre."));
            return;
        }

        if (run.players.size() >= WOOLS.length) {
            player.sendSystemMessage(Component.literal("§cMaximum " + WOOLS.length + " joueurs pour le Dé à coudre."));
            return;
        }

        run.players.add(player.getUUID());
        PLAYER_ARENA.put(player.getUUID(), run.arena.name);

        // The first colour no one in the queue holds. Players are capped at WOOLS.length, so one is
        // free: the third player of a queue nobody left gets index 2, YELLOW_WOOL.
        int woolIndex = 0;
        while (run.playerWool.containsValue(WOOLS[woolIndex])) woolIndex++;
        run.playerWool.put(player.getUUID(), WOOLS[woolIndex]);

        // The queue is spent in survival; start switches each online player to adventure.
        player.setGameMode(GameType.SURVIVAL);
        player.sendSystemMessage(Component.literal("§aTu as rejoint le Dé à coudre."));
    }

    /**
     * Needs a non-empty queue and a spawn_level_N marker. Then it fixes the player count, records
     * the world, resets per-player state and teleports every online queued player to the spawn.
     */
    private static void start(ServerPlayer player, BlockPos clickedPos, int gameLevel) {
        SavedArena arena = findNearestArena(player, clickedPos);

        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène Dé à coudre sauvegardée."));
            return;
        }

        ThimbleRun run = RUNS.computeIfAbsent(arena.name, name -> new ThimbleRun(arena));

        if (run.started) {
            player.sendSystemMessage(Component.literal("§cLa partie est déjà lancée."));
            return;
        }

        if (run.players.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cAucun joueur dans la file."));
            return;
        }

        BlockPos spawn = firstMarker(arena, "spawn_level_" + gameLevel);
        if (spawn == null) {
            player.sendSystemMessage(Component.literal("§cIl manque Spawn Niveau " + gameLevel + "."));
            return;
        }

        // Started is set only after every check passes, so a failed start leaves the queue open to
        // more joins.
        run.started = true;
        // Fixed here and read by checkVictory, so a run that began with one player never ends by
        // having a single survivor.
        run.startedPlayerCount = run.players.size();
        // The world of the player who pressed start is the one later used to put water back.
        run.levelServer = player.serverLevel();
        run.level = gameLevel;
        run.spawn = spawn;
        // May be null when the arena has no spectator_spawn marker; eliminate then leaves the
        // player in place.
        run.spectatorSpawn = firstMarker(arena, "spectator_spawn");

        run.alive.clear();
        run.jumpedPlayers.clear();
        run.players.forEach(POST_WATER_DELAY::remove);
        // Every queued player starts alive, including ones who are offline; only online players
        // are teleported below.
        run.alive.addAll(run.players);
        run.jumpedPlayers.clear();
        run.activeJumpers.clear();

        restoreWater(run);

        for (UUID id : run.players) {
            ServerPlayer p = player.getServer().getPlayerList().getPlayer(id);
            if (p != null) {
                p.setGameMode(GameType.ADVENTURE);
                run.jumpedPlayers.remove(id);
                teleportTo(p, spawn);
                p.sendSystemMessage(Component.literal("§bDé à coudre lancé - Niveau " + gameLevel + " !"));
            }
        }
    }

    private static void eliminate(ServerPlayer player, ThimbleRun run) {
        // The early return makes elimination happen at most once, so wool contact on later ticks
        // does nothing more.
        if (!run.alive.remove(player.getUUID())) return;

        run.activeJumpers.remove(player.getUUID());
        POST_WATER_DELAY.remove(player.getUUID());
        player.setHealth(player.getMaxHealth());
        player.setGameMode(GameType.SURVIVAL);

        BlockPos spectate = run.spectatorSpawn;
        if (spectate != null) teleportTo(player, spectate);

        GameEffects.lose(player);
        player.sendSystemMessage(Component.literal("§cRaté ! Tu es éliminé."));

        checkVictory(player, run);
    }

    /**
     * Example: three starters with two eliminated leaves alive at 1 and ends the game; a run begun
     * with one player continues until that player quits or logs out.
     */
    private static void checkVictory(ServerPlayer trigger, ThimbleRun run) {
        if (!run.started) return;
        if (run.startedPlayerCount < 2) return;

        if (run.alive.size() == 1) {
            finishGame(trigger, run);
        }
    }

    /**
     * Announces the result to each online queued player, sends them to the arena's end spawn or
     * the lobby, and clears their global entries before the run is reset.
     */
    private static void finishGame(ServerPlayer trigger, ThimbleRun run) {
        // Null when nobody is alive, and each player then gets the plain end message.
        UUID winnerId = run.alive.isEmpty() ? null : run.alive.iterator().next();

        for (UUID id : new ArrayList<>(run.players)) {
            ServerPlayer p = trigger.getServer().getPlayerList().getPlayer(id);
            if (p == null) continue;

            p.setGameMode(GameType.ADVENTURE);

            if (winnerId != null && id.equals(winnerId)) {
                GameEffects.win(p);
                p.sendSystemMessage(Component.literal("§6Tu as gagné le Dé à coudre !"));
            } else if (winnerId != null) {
                ServerPlayer winner = trigger.getServer().getPlayerList().getPlayer(winnerId);
                // The winner's name is looked up by id, and an offline winner is shown with a
                // generic label.
                String name = winner != null ? winner.getName().getString() : "un joueur";
                p.sendSystemMessage(Component.literal("§e" + name + " a gagné le Dé à coudre !"));
            } else {
                p.sendSystemMessage(Component.literal("§ePartie terminée."));
            }

            GameTeleports.toEndSpawnOrLobby(p, run.arena.name);
            PLAYER_ARENA.remove(id);
            POST_WATER_DELAY.remove(id);
        }

        run.startedPlayerCount = 0;
        resetAndRemove(run);
    }

    /**
     * A player in no queue is just sent to the lobby; otherwise they are removed from the run and
     * sent to the end spawn or lobby.
     */
    private static void quit(ServerPlayer player) {
        String arenaName = PLAYER_ARENA.remove(player.getUUID());
        if (arenaName == null) {
            GameTeleports.toLobby(player);
            return;
        }

        ThimbleRun run = RUNS.get(arenaName);
        if (run != null) {
            run.players.remove(player.getUUID());
            run.alive.remove(player.getUUID());
            run.playerWool.remove(player.getUUID());
            SAFE_TICKS.remove(player.getUUID());
            run.activeJumpers.remove(player.getUUID());

            player.setGameMode(GameType.ADVENTURE);
            GameEffects.quit(player);
            player.sendSystemMessage(Component.literal("§cTu as quitté le Dé à coudre."));
            GameTeleports.toEndSpawnOrLobby(player, run.arena.name);

            // The last player out resets the arena; otherwise a started game may now have one
            // survivor left.
            if (run.players.isEmpty()) {
                resetAndRemove(run);
            } else if (run.started) {
                checkVictory(player, run);
            }
        }
    }

    /**
     * Placed wool is turned back to water only when a world was recorded, which happens only once
     * the run has started. Every queued player's global entries are then cleared and the run
     * leaves RUNS.
     */
    private static void resetAndRemove(ThimbleRun run) {
        if (run.levelServer != null) {
            for (BlockPos pos : new ArrayList<>(run.placedWool)) {
                run.levelServer.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        run.placedWool.clear();
        restoreWater(run);

        // The global maps are cleared per player before run.players itself is emptied below.
        for (UUID id : new ArrayList<>(run.players)) {
            PLAYER_ARENA.remove(id);
            POST_WATER_DELAY.remove(id);
            SAFE_TICKS.remove(id);
            run.jumpedPlayers.remove(id);
        }

        run.players.clear();
        run.alive.clear();
        run.activeJumpers.clear();
        run.playerWool.clear();
        run.changedWaterBlocks.clear();
        run.jumpedPlayers.clear();

        RUNS.remove(run.arena.name);
    }

    /**
     * Writes water back over each position in changedWaterBlocks and empties the set; without a
     * recorded world the set is just cleared.
     */
    private static void restoreWater(ThimbleRun run) {
        if (run.levelServer == null) {
            run.changedWaterBlocks.clear();
            run.jumpedPlayers.clear();
            return;
        }

        for (BlockPos pos : new ArrayList<>(run.changedWaterBlocks)) {
            run.levelServer.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        }
        run.changedWaterBlocks.clear();
        run.jumpedPlayers.clear();
    }

    /**
     * Sends the player to the spawn stored in lobby.json, or tells them the lobby is not set up.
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
     * Reads config/evominigames/lobby.json under the server directory; a missing file, a parse
     * failure or a missing or malformed spawn gives null.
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
            return null;
        }
    }

    /**
     * Reads each .json file in config/evominigames/arenas and keeps those with game "thimble" and
     * a parsable core. It returns the one whose core is nearest origin. Unreadable files are
     * skipped, and a missing folder or a listing failure gives null.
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
                for (Path file : stream
                        .filter(p -> p.toString().endsWith(".json"))
                        .toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        SavedArena arena = GSON.fromJson(reader, SavedArena.class);
                        if (arena == null || !"thimble".equals(arena.game)) continue;

                        BlockPos core = parsePos(arena.core);
                        if (core == null) continue;

                        // Squared distance is enough to rank: cores 3 and 4 blocks away along one
                        // axis compare as 9 and 16. Only a strictly smaller value replaces the
                        // best, so on a tie the first file listed wins.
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
            return null;
        }
    }

    /**
     * Takes the first position listed under the role, or null when markers, the role or its list
     * is absent or empty.
     */
    private static BlockPos firstMarker(SavedArena arena, String role) {
        if (arena.markers == null) return null;
        List<String> list = arena.markers.get(role);
        if (list == null || list.isEmpty()) return null;
        return parsePos(list.get(0));
    }

    /**
     * Parses "x,y,z" with optional spaces, e.g. " 10, 64 ,-5" gives (10, 64, -5). Null text, fewer
     * than three parts or a non-integer part gives null through the catch.
     */
    private static BlockPos parsePos(String text) {
        try {
            String[] s = text.split(",");
            return new BlockPos(Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim()), Integer.parseInt(s[2].trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Centres the player on the block and one above it, so stored positions are the block stood
     * on.
     */
    private static void teleportTo(ServerPlayer player, BlockPos pos) {
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }

    /**
     * Per-arena state: players is the queue in join order, alive the survivors, activeJumpers
     * those currently falling, playerWool each player's colour and placedWool the blocks to turn
     * back into water.
     */
    private static class ThimbleRun {
        final SavedArena arena;
        final List<UUID> players = new ArrayList<>();
        final Set<UUID> alive = new HashSet<>();
        final Map<UUID, Block> playerWool = new HashMap<>();
        final Set<BlockPos> placedWool = new HashSet<>();
        final Set<UUID> jumpedPlayers = new HashSet<>();
        final Set<UUID> activeJumpers = new HashSet<>();
        final Set<BlockPos> changedWaterBlocks = new HashSet<>();

        boolean started = false;
        int startedPlayerCount = 0;
        int level = 1;

        BlockPos spawn;
        BlockPos spectatorSpawn;
        BlockPos min;
        BlockPos max;
        ServerLevel levelServer;

        ThimbleRun(SavedArena arena) {
            this.arena = arena;
            this.min = parsePos(arena.min);
            this.max = parsePos(arena.max);
        }
    }

    /**
     * Gson-mapped arena file, with positions stored as "x,y,z" strings for parsePos and markers
     * mapping each role to a list of such positions.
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
     * Gson-mapped lobby.json, of which only spawn is read.
     */
    private static class LobbyData {
        String dimension;
        String spawn;
    }
}
