/*
 * Runs Build Battle rounds for arenas saved as JSON files, driven only by server events passed
 * into static handlers. Players join through marker blocks into a per-arena Run held in RUNS, and
 * PLAYER_ARENA maps each participant back to that arena's name. A start marker loads the plot
 * bounds, reloads the config, fills double chests with wool and moves the Run to BUILDING. The
 * server tick counts ticksLeft down, switching from BUILDING to VOTING and then stepping through
 * each plot owner until finish. Meanwhile the player-tick, block and interact handlers limit
 * building to wool inside the player's own plot and record votes. cleanup puts back recorded
 * blocks, empties chests, returns inventories and game modes, and drops the Run.
 */
package fr.lorrilor.evominigames.game;

import com.google.gson.Gson;

import fr.lorrilor.evominigames.registry.MarkerBlock;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class BuildBattleGameManager {
    private static final Gson GSON = new Gson();
    /**
     * Keyed by arena name. Entries are created lazily by join or start through computeIfAbsent and
     * are removed only in cleanup.
     */
    private static final Map<String, Run> RUNS = new HashMap<>();
    /**
     * Each player has at most one entry, and join checks this map, so nobody can take part in two
     * arenas at once. Every other handler finds a player's Run through it, via runFor.
     */
    private static final Map<UUID, String> PLAYER_ARENA = new HashMap<>();
    private static final Random RANDOM = new Random();
    /**
     * Durations are stored in seconds and multiplied by 20 to get server ticks. The MIN/MAX pairs
     * are the ranges clamp enforces in sanitizeConfig.
     */
    private static final int DEFAULT_BUILD_SECONDS = 300;
    private static final int DEFAULT_VOTE_SECONDS = 15;
    private static final int MIN_BUILD_SECONDS = 30;
    private static final int MAX_BUILD_SECONDS = 60 * 60;
    private static final int MIN_VOTE_SECONDS = 5;
    private static final int MAX_VOTE_SECONDS = 5 * 60;
    /**
     * PLOT_SIZE is only the width of the fallback square plot used when corner markers are
     * missing. PLOT_HEIGHT sets the vertical extent of every plot.
     */
    private static final int PLOT_SIZE = 16;
    private static final int PLOT_HEIGHT = 20;

    /**
     * The list order sets the order in which fillDoubleChests places the colours. WOOL_SET below
     * gives the fast membership check used by the place and break handlers.
     */
    private static final List<Block> WOOLS = List.of(
            Blocks.WHITE_WOOL, Blocks.ORANGE_WOOL, Blocks.MAGENTA_WOOL, Blocks.LIGHT_BLUE_WOOL,
            Blocks.YELLOW_WOOL, Blocks.LIME_WOOL, Blocks.PINK_WOOL, Blocks.GRAY_WOOL,
            Blocks.LIGHT_GRAY_WOOL, Blocks.CYAN_WOOL, Blocks.PURPLE_WOOL, Blocks.BLUE_WOOL,
            Blocks.BROWN_WOOL, Blocks.GREEN_WOOL, Blocks.RED_WOOL, Blocks.BLACK_WOOL
    );
    private static final Set<Block> WOOL_SET = Set.copyOf(WOOLS);
    private static final List<String> DEFAULT_THEMES = List.of(
            "Château", "Dragon", "Pokémon", "Maison moderne", "Bateau pirate", "Arbre magique",
            "Fusée", "Ferme", "Robot", "Volcan", "Île flottante", "Temple", "Monstre", "Village médiéval"
    );

    /**
     * Scores are looked up by item alone, so any stack of these items counts as a vote of that
     * value during VOTING.
     */
    private static final Map<Item, Integer> VOTE_ITEMS = Map.of(
            Items.RED_WOOL, 1,
            Items.ORANGE_WOOL, 2,
            Items.YELLOW_WOOL, 3,
            Items.LIME_WOOL, 4,
            Items.DIAMOND, 5
    );

    private BuildBattleGameManager() {
    }

    public static void onServerStarted(ServerStartedEvent event) {
        // Reading the config here creates the file with defaults, or rewrites it in sanitized
        // form, before any game starts.
        loadConfig(event.getServer());
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the server side handles this. Client-side events and non-server players are
        // ignored.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof ServerPlayer player)) return;
        Block block = event.getLevel().getBlockState(event.getPos()).getBlock();

        Run activeRun = runFor(player);
        // Chests are locked only for participants of a Run in VOTING, so voters cannot take wool
        // that would count as vote items.
        if (activeRun != null && activeRun.phase == Phase.VOTING && block instanceof ChestBlock) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal("§cLes coffres sont verrouillés pendant les votes."));
            return;
        }

        // Any buildbattle marker click is cancelled, even for a role the switch does not handle,
        // so the marker block itself never reacts.
        if (!(block instanceof MarkerBlock marker) || !"buildbattle".equals(marker.getGame())) return;
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);

        switch (marker.getRole()) {
            case "join" -> join(player, event.getPos());
            case "start" -> start(player, event.getPos());
            case "leave" -> quit(player);
        }
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof ServerPlayer player)) return;
        Run run = runFor(player);
        // Votes only count during VOTING, and only from players who are in a Run.
        if (run == null || run.phase != Phase.VOTING) return;
        Integer score = VOTE_ITEMS.get(event.getItemStack().getItem());
        if (score == null) return;

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        // plotOwners and plots share the same index (both are filled with the same i in start), so
        // voteIndex picks the owner of the plot currently on show.
        UUID owner = run.plotOwners.get(run.voteIndex);
        if (owner.equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§cTu ne peux pas voter pour ta propre construction."));
            return;
        }
        // Set.add returns false for a repeat, which makes one vote per voter per plot final. A
        // later click with another item does not replace it.
        if (!run.votedThisRound.add(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§eTu as déjà voté pour cette construction."));
            return;
        }
        // Scores build up across all voters. For example, two votes of 4 and one of 5 give the
        // owner 13.
        run.scores.merge(owner, score, Integer::sum);
        player.sendSystemMessage(Component.literal("§aVote enregistré : §e" + score + "/5"));
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // The values are copied because finish and cleanup remove the Run from RUNS while the loop
        // is running.
        for (Run run : new ArrayList<>(RUNS.values())) {
            if (run.phase == Phase.WAITING || run.level == null) continue;
            // ticksLeft is decremented before the check. With voteTicks 300, the plot stays for
            // 300 ticks, and the countdown refreshes at 280, 260 and so on. When ticksLeft reaches
            // 0, the phase advances.
            if (--run.ticksLeft > 0) {
                if (run.ticksLeft % 20 == 0) showCountdown(run);
                continue;
            }
            if (run.phase == Phase.BUILDING) beginVoting(event.getServer(), run);
            else if (run.phase == Phase.VOTING) nextVote(event.getServer(), run);
        }
    }

    /**
     * Runs every tick for each builder during BUILDING only. Players skipped at start have no plot
     * index and are left alone.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Run run = runFor(player);
        if (run == null || run.phase != Phase.BUILDING) return;

        Integer index = run.playerPlots.get(player.getUUID());
        if (index == null) return;
        Plot plot = run.plots.get(index);
        // Keep builders inside their own plot, sending them back to the last position seen inside it
        if (plot.contains(player.blockPosition())) {
            run.lastSafePositions.put(player.getUUID(), player.blockPosition().immutable());
        } else {
            // Falls back to the plot's safeReturn when no position inside the plot has been
            // recorded yet.
            BlockPos safeReturn = run.lastSafePositions.getOrDefault(player.getUUID(), plot.safeReturn());
            teleportInsidePlot(player, plot, safeReturn);
        }
        // Flight is turned back on whenever something else clears it. Hunger is held full so
        // builders never need food.
        if (!player.getAbilities().mayfly) {
            player.getAbilities().mayfly = true;
            player.onUpdateAbilities();
        }
        player.getFoodData().setFoodLevel(20);
    }

    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Run run = runFor(player);
        if (run == null) return;
        // Placing is allowed only during BUILDING, only inside the player's own plot, and only for
        // wool. Everything else a participant tries, including in WAITING or VOTING, is cancelled.
        if (run.phase == Phase.BUILDING && isOwnPlot(run, player, event.getPos()) && WOOL_SET.contains(event.getPlacedBlock().getBlock())) {
            // For a placed block, the block it replaced is the state recorded for restoring.
            // putIfAbsent keeps the first recorded state, so placing and then breaking wool on the
            // same spot still restores the earliest state.
            run.changedBlocks.putIfAbsent(event.getPos().immutable(), event.getBlockSnapshot().getState());
            return;
        }
        event.setCanceled(true);
        player.sendSystemMessage(Component.literal("§cTu peux uniquement poser de la laine dans ta parcelle."));
    }

    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        Run run = runFor(player);
        if (run == null) return;
        if (run.phase == Phase.BUILDING && isOwnPlot(run, player, event.getPos()) && WOOL_SET.contains(event.getState().getBlock())) {
            // For a break, the state being broken is what gets recorded. putIfAbsent keeps any
            // earlier entry for the same position.
            run.changedBlocks.putIfAbsent(event.getPos().immutable(), event.getState());
            return;
        }
        event.setCanceled(true);
        player.sendSystemMessage(Component.literal("§cTu peux uniquement casser la laine de ta parcelle."));
    }

    /**
     * Handles logout. cleanup gets a null server because the only participant left has been
     * removed already, so only blocks and chests need restoring.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String arenaName = PLAYER_ARENA.remove(player.getUUID());
        if (arenaName == null) return;
        Run run = RUNS.get(arenaName);
        if (run == null) return;
        run.players.remove(player.getUUID());
        // Game mode and inventory are restored while the player is still available at logout. No
        // teleport is done here.
        restorePlayer(player, run);
        if (run.players.isEmpty()) {
            cleanup(run, null);
        }
    }

    /**
     * Picks the saved arena whose core is nearest the clicked marker, then adds the player to that
     * arena's waiting Run.
     */
    private static void join(ServerPlayer player, BlockPos clicked) {
        SavedArena arena = findNearest(player, clicked);
        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène Build Battle sauvegardée près de ce bloc."));
            return;
        }
        // The Run is created lazily in WAITING. A Run that was created but never started stays in
        // RUNS until cleanup.
        Run run = RUNS.computeIfAbsent(arena.name, n -> new Run(arena));
        if (run.phase != Phase.WAITING) {
            player.sendSystemMessage(Component.literal("§cLa partie est déjà lancée."));
            return;
        }
        // The 8-player cap matches the eight plot_N markers that loadPlots reads.
        if (run.players.size() >= 8) {
            player.sendSystemMessage(Component.literal("§cMaximum 8 joueurs."));
            return;
        }
        // A repeat click by a player who has already joined this or another arena does nothing
        // and sends no message.
        if (!PLAYER_ARENA.containsKey(player.getUUID()) && run.players.add(player.getUUID())) {
            PLAYER_ARENA.put(player.getUUID(), arena.name);
            player.sendSystemMessage(Component.literal("§aTu as rejoint le Build Battle. §7(" + run.players.size() + "/8)"));
        }
    }

    /**
     * Starts the game for the nearest arena. The clicker does not need to have joined, and a
     * second click on an arena already running does nothing and sends no message.
     */
    private static void start(ServerPlayer starter, BlockPos clicked) {
        SavedArena arena = findNearest(starter, clicked);
        if (arena == null) {
            starter.sendSystemMessage(Component.literal("§cAucune arène Build Battle sauvegardée."));
            return;
        }
        Run run = RUNS.computeIfAbsent(arena.name, n -> new Run(arena));
        if (run.phase != Phase.WAITING) return;
        if (run.players.size() < 2) {
            starter.sendSystemMessage(Component.literal("§cIl faut au moins 2 joueurs."));
            return;
        }

        // The level is taken from the starter, so all plots and chests are read in the dimension
        // the starter is standing in.
        run.level = starter.serverLevel();
        run.plots = loadPlots(arena);
        // Players offline at this point are still counted here, so there must be a plot for every
        // registered player.
        if (run.plots.size() < run.players.size()) {
            starter.sendSystemMessage(Component.literal("§cPas assez de marqueurs Plot pour les joueurs."));
            return;
        }
        // The config is reloaded on every start, so edits to the JSON file apply from the next
        // game.
        BuildBattleConfig config = loadConfig(starter.getServer());
        run.buildTicks = config.buildTimeSeconds() * 20;
        run.voteTicks = config.voteTimeSeconds() * 20;
        // sanitizeConfig guarantees a non-empty themes list, so nextInt never gets zero.
        run.theme = config.themes().get(RANDOM.nextInt(config.themes().size()));
        run.phase = Phase.BUILDING;
        run.ticksLeft = run.buildTicks;
        fillDoubleChests(run);

        // i counts only players who are online. Plot index, plotOwners position and the teleport
        // target therefore stay aligned even when some players are skipped.
        int i = 0;
        for (UUID id : run.players) {
            ServerPlayer p = starter.getServer().getPlayerList().getPlayer(id);
            // Offline players get no plot, no snapshot and no entry in plotOwners. They stay in
            // players but are never shown or scored.
            if (p == null) continue;
            // The snapshot and game mode are taken before they change; restorePlayer puts them back
            // on quit, logout or cleanup.
            run.inventories.put(id, InventorySnapshot.take(p));
            run.gameModes.put(id, p.gameMode.getGameModeForPlayer());
            run.playerPlots.put(id, i);
            run.plotOwners.add(id);
            // The inventory is cleared after the snapshot is taken, and builders get wool only
            // from the plot chests.
            p.getInventory().clearContent();
            p.setGameMode(GameType.SURVIVAL);
            p.getAbilities().mayfly = true;
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
            Plot assignedPlot = run.plots.get(i);
            BlockPos safeStart = assignedPlot.safeReturn();
            run.lastSafePositions.put(id, safeStart);
            teleportInsidePlot(p, assignedPlot, safeStart);
            p.sendSystemMessage(Component.literal("§6§lBUILD BATTLE §7— Thème : §e§l" + run.theme));
            i++;
        }
        // formatDuration turns the default 6000 ticks (300 s) into "05:00".
        broadcast(run, "§aVous avez " + formatDuration(run.buildTicks / 20) + ". Le vol est activé, restez dans votre parcelle !");
        showCountdown(run);
    }

    /**
     * Switches to VOTING and starts with the first plot. Flight is removed so voters walk into
     * each plot.
     */
    private static void beginVoting(MinecraftServer server, Run run) {
        run.phase = Phase.VOTING;
        run.voteIndex = 0;
        for (UUID id : run.players) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null) continue;
            player.getAbilities().flying = false;
            player.getAbilities().mayfly = false;
            player.onUpdateAbilities();
        }
        // Build items are replaced by the five vote items before the first plot is shown.
        prepareVoteInventory(run, server);
        showCurrentPlot(server, run);
    }

    /**
     * Called when a plot's vote time runs out. After the last owner's plot the game ends and
     * winners are announced.
     */
    private static void nextVote(MinecraftServer server, Run run) {
        run.voteIndex++;
        if (run.voteIndex >= run.plotOwners.size()) finish(server, run);
        else showCurrentPlot(server, run);
    }

    private static void showCurrentPlot(MinecraftServer server, Run run) {
        // Resetting votedThisRound lets every player vote once again for the new plot. The timer
        // restarts at the full vote duration.
        run.votedThisRound.clear();
        run.ticksLeft = run.voteTicks;
        UUID owner = run.plotOwners.get(run.voteIndex);
        ServerPlayer ownerPlayer = server.getPlayerList().getPlayer(owner);
        // An offline owner's plot is still shown and voted on, under a generic name.
        String name = ownerPlayer == null ? "Joueur" : ownerPlayer.getGameProfile().getName();
        Plot plot = run.plots.get(run.voteIndex);
        for (UUID id : run.players) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;
            p.getAbilities().flying = false;
            p.getAbilities().mayfly = false;
            p.onUpdateAbilities();
            // The vote view starts one block up and six blocks along +Z from the marker. For a
            // marker at (100,64,200) in a 16-wide plot, this gives (100,65,206), which is also the
            // clamp limit on Z.
            BlockPos voteStart = plot.clampInside(plot.marker.offset(0, 1, 6));
            teleportInsidePlot(p, plot, voteStart);
            p.sendSystemMessage(Component.literal("§bConstruction de §f" + name + " §7— vous pouvez entrer librement dans la parcelle et voter avec les objets 1 à 5. §e(" + run.voteTicks / 20 + " s)"));
        }
        showCountdown(run);
    }

    /**
     * The inventory is cleared and the five vote items go into hotbar slots 0 to 4, in score
     * order.
     */
    private static void prepareVoteInventory(Run run, MinecraftServer server) {
        for (UUID id : run.players) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;
            p.getInventory().clearContent();
            giveVote(p, 0, Items.RED_WOOL, "§c1 - Très mauvais");
            giveVote(p, 1, Items.ORANGE_WOOL, "§62 - Moyen");
            giveVote(p, 2, Items.YELLOW_WOOL, "§e3 - Bien");
            giveVote(p, 3, Items.LIME_WOOL, "§a4 - Très bien");
            giveVote(p, 4, Items.DIAMOND, "§b5 - Excellent");
        }
    }

    private static void giveVote(ServerPlayer p, int slot, Item item, String name) {
        ItemStack stack = new ItemStack(item);
        // The custom name shows the score label. Scoring itself depends only on the item, through
        // VOTE_ITEMS.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        p.getInventory().setItem(slot, stack);
    }

    private static void finish(MinecraftServer server, Run run) {
        // With no votes at all, best is 0, and every plot owner ties as a winner at 0 points.
        int best = run.scores.values().stream().max(Integer::compareTo).orElse(0);
        List<String> winners = new ArrayList<>();
        for (UUID id : run.plotOwners) {
            if (run.scores.getOrDefault(id, 0) == best) {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                // An offline winner is listed by UUID string, since no profile name is available.
                winners.add(p == null ? id.toString() : p.getGameProfile().getName());
            }
        }
        broadcast(run, "§6§lGagnant(s) : §e" + String.join(", ", winners) + " §7avec §f" + best + " points");
        cleanup(run, server);
    }

    /**
     * The leaving player is restored and sent to the arena spawn marker or the lobby. The game
     * ends when nobody is left.
     */
    private static void quit(ServerPlayer player) {
        Run run = runFor(player);
        if (run == null) return;
        run.players.remove(player.getUUID());
        PLAYER_ARENA.remove(player.getUUID());
        restorePlayer(player, run);
        teleportToGameSpawn(player, run);
        if (run.players.isEmpty()) cleanup(run, player.getServer());
    }

    private static void cleanup(Run run, MinecraftServer server) {
        if (run.level != null) {
            for (Map.Entry<BlockPos, BlockState> e : run.changedBlocks.entrySet()) {
                // Flag 3 makes the reset notify neighbours and send the change to clients. Each
                // position goes back to the state first recorded for it.
                run.level.setBlock(e.getKey(), e.getValue(), 3);
            }
            clearArenaChests(run);
        }
        if (server != null) {
            // A copy of players is iterated because every remaining participant is restored and
            // unlinked from PLAYER_ARENA before the Run is dropped.
            for (UUID id : new ArrayList<>(run.players)) {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                if (p != null) {
                    restorePlayer(p, run);
                    teleportToGameSpawn(p, run);
                }
                PLAYER_ARENA.remove(id);
            }
        }
        RUNS.remove(run.arena.name);
    }

    /**
     * Used on quit, logout and cleanup. It restores the game mode first, so the flight check below
     * sees the original mode.
     */
    private static void restorePlayer(ServerPlayer p, Run run) {
        GameType gameMode = run.gameModes.get(p.getUUID());
        if (gameMode != null) p.setGameMode(gameMode);
        p.getAbilities().flying = false;
        // After restoring, flight is allowed only in creative or spectator mode, and active flight
        // is always stopped.
        p.getAbilities().mayfly = p.isCreative() || p.isSpectator();
        p.onUpdateAbilities();
        InventorySnapshot snapshot = run.inventories.get(p.getUUID());
        if (snapshot != null) snapshot.restore(p);
    }

    private static boolean isOwnPlot(Run run, ServerPlayer player, BlockPos pos) {
        Integer idx = run.playerPlots.get(player.getUUID());
        // False for players with no plot, such as those skipped at start. Any edit by them is then
        // cancelled.
        return idx != null && run.plots.get(idx).contains(pos);
    }

    private static Run runFor(ServerPlayer player) {
        // Null when the player is in no arena, or when the arena's Run has already been removed.
        String name = PLAYER_ARENA.get(player.getUUID());
        return name == null ? null : RUNS.get(name);
    }

    /**
     * Empties every chest in the arena box, using the saved min and max, or else the box that
     * encloses all plots.
     */
    private static void clearArenaChests(Run run) {
        if (run.level == null) return;
        BlockPos scanMin = run.min;
        BlockPos scanMax = run.max;
        // Without saved arena bounds, scan the box enclosing all plots
        if (scanMin == null || scanMax == null) {
            // With no saved bounds and no plots (a game never started), there is nothing to scan.
            if (run.plots.isEmpty()) return;
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (Plot plot : run.plots) {
                // Builds the union box. For example, plots spanning x 92..107 and 120..135 give a
                // scan range of x 92..135.
                minX = Math.min(minX, plot.min.getX());
                minY = Math.min(minY, plot.min.getY());
                minZ = Math.min(minZ, plot.min.getZ());
                maxX = Math.max(maxX, plot.max.getX());
                maxY = Math.max(maxY, plot.max.getY());
                maxZ = Math.max(maxZ, plot.max.getZ());
            }
            scanMin = new BlockPos(minX, minY, minZ);
            scanMax = new BlockPos(maxX, maxY, maxZ);
        }

        // minPos and maxPos normalise the saved corners, which may be given in any order.
        // betweenClosed reuses a mutable position, so it is copied before use.
        for (BlockPos scanned : BlockPos.betweenClosed(minPos(scanMin, scanMax), maxPos(scanMin, scanMax))) {
            BlockPos pos = scanned.immutable();
            BlockEntity blockEntity = run.level.getBlockEntity(pos);
            if (blockEntity instanceof ChestBlockEntity chest) {
                chest.clearContent();
                chest.setChanged();
                BlockState state = run.level.getBlockState(pos);
                run.level.sendBlockUpdated(pos, state, state, 3);
            }
        }
    }

    /**
     * Finds each chest in a plot that has a neighbouring chest of the same block, and fills the
     * pair with wool.
     */
    private static void fillDoubleChests(Run run) {
        if (run.level == null || run.plots.isEmpty()) return;
        Set<BlockPos> done = new HashSet<>();
        for (Plot plot : run.plots) {
            for (BlockPos scanned : BlockPos.betweenClosed(plot.min, plot.max)) {
                BlockPos pos = scanned.immutable();
                // The done set keeps a pair from being filled a second time when its other half is
                // reached later in the scan, or from a neighbouring plot.
                if (done.contains(pos)) continue;
                BlockEntity be = run.level.getBlockEntity(pos);
                if (!(be instanceof ChestBlockEntity first)) continue;
                BlockPos matePos = findChestMate(run.level, pos);
                if (matePos == null || done.contains(matePos)) continue;
                BlockEntity mateBe = run.level.getBlockEntity(matePos);
                if (!(mateBe instanceof ChestBlockEntity second)) continue;
                done.add(pos);
                done.add(matePos);
                first.clearContent();
                second.clearContent();
                // Three stacks of each wool colour, overflowing from the first half into the second
                int slot = 0;
                for (Block wool : WOOLS) {
                    for (int stackIndex = 0; stackIndex < 3; stackIndex++) {
                        ItemStack stack = new ItemStack(wool.asItem(), 64);
                        // 16 colours times 3 stacks is 48 stacks. With a 27-slot chest, slots 0 to
                        // 26 fill the first half and the remaining 21 stacks go into slots 0 to 20
                        // of the mate.
                        if (slot < first.getContainerSize()) first.setItem(slot, stack);
                        else second.setItem(slot - first.getContainerSize(), stack);
                        slot++;
                    }
                }
                first.setChanged();
                second.setChanged();
                // Clients are told about the changed contents of both halves.
                run.level.sendBlockUpdated(pos, run.level.getBlockState(pos), run.level.getBlockState(pos), 3);
                run.level.sendBlockUpdated(matePos, run.level.getBlockState(matePos), run.level.getBlockState(matePos), 3);
            }
        }
    }

    // Returns an adjacent block of the same chest type, or null when the chest has no neighbour
    private static BlockPos findChestMate(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockState(pos).getBlock() instanceof ChestBlock)) return null;
        // Neighbours are checked north, south, east, then west, and the first one with the same
        // block wins. Facing and chest type are not checked.
        for (BlockPos candidate : List.of(pos.north(), pos.south(), pos.east(), pos.west())) {
            if (level.getBlockState(candidate).getBlock() == level.getBlockState(pos).getBlock()) {
                return candidate.immutable();
            }
        }
        return null;
    }

    /**
     * Sends a chat message to every online participant. It does nothing before start has set the
     * level.
     */
    private static void broadcast(Run run, String text) {
        if (run.level == null) return;
        MinecraftServer server = run.level.getServer();
        for (UUID id : run.players) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                p.sendSystemMessage(Component.literal(text));
            }
        }
    }

    private static void teleport(ServerPlayer p, BlockPos pos) {
        // Teleports to the centre of the block and one block above it, so the player stands on the
        // marker.
        p.teleportTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }

    /**
     * Clamps the target into the plot and clears velocity and fall distance, so a pulled-back
     * player takes no fall damage from momentum. Unlike teleport, this uses the clamped Y as is,
     * with no +1.
     */
    private static void teleportInsidePlot(ServerPlayer player, Plot plot, BlockPos requested) {
        BlockPos safe = plot.clampInside(requested);
        player.setDeltaMovement(0.0, 0.0, 0.0);
        player.fallDistance = 0.0F;
        player.teleportTo(safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5);
    }

    private static List<Plot> loadPlots(SavedArena arena) {
        List<Plot> out = new ArrayList<>();
        // Reads plot_1 to plot_8. A missing plot marker is skipped, which closes the gap, so list
        // indices need not match the marker numbers.
        for (int i = 1; i <= 8; i++) {
            BlockPos spawn = firstMarker(arena, "plot_" + i);
            if (spawn == null) continue;
            BlockPos pointA = firstMarker(arena, "plot_" + i + "_point_a");
            BlockPos pointB = firstMarker(arena, "plot_" + i + "_point_b");
            // With both corners, for example A (10,70,5) and B (0,64,20), the plot runs from
            // (0,64,5) to (10,83,20). The lower corner Y is the floor, and PLOT_HEIGHT blocks rise
            // from there.
            if (pointA != null && pointB != null) {
                BlockPos horizontalMin = minPos(pointA, pointB);
                BlockPos horizontalMax = maxPos(pointA, pointB);
                int baseY = Math.min(pointA.getY(), pointB.getY());
                BlockPos min = new BlockPos(horizontalMin.getX(), baseY, horizontalMin.getZ());
                BlockPos max = new BlockPos(horizontalMax.getX(), baseY + PLOT_HEIGHT - 1, horizontalMax.getZ());
                out.add(new Plot(spawn, min, max));
            } else {
                // No corner markers: a fixed-size plot centred on the plot marker
                int minX = spawn.getX() - PLOT_SIZE / 2;
                int minZ = spawn.getZ() - PLOT_SIZE / 2;
                // For a marker at (100,64,200), the plot spans (92,64,192) to (107,83,207): 16 by
                // 16 blocks and 20 high, starting at the marker's Y.
                BlockPos min = new BlockPos(minX, spawn.getY(), minZ);
                BlockPos max = new BlockPos(minX + PLOT_SIZE - 1, spawn.getY() + PLOT_HEIGHT - 1, minZ + PLOT_SIZE - 1);
                out.add(new Plot(spawn, min, max));
            }
        }
        return out;
    }

    private static BuildBattleConfig loadConfig(MinecraftServer server) {
        Path configDirectory = server.getServerDirectory().resolve("config/evominigames");
        Path file = configDirectory.resolve("buildbattle.json");
        Path legacyFile = configDirectory.resolve("buildbattle_themes.json");
        try {
            Files.createDirectories(configDirectory);
            // A legacy config file is copied only when the new file is missing. The legacy file is
            // left where it is.
            if (!Files.exists(file) && Files.exists(legacyFile)) {
                Files.copy(legacyFile, file);
            }
            if (!Files.exists(file)) {
                BuildBattleConfig defaults = defaultConfig();
                writeConfig(file, defaults);
                return defaults;
            }
            BuildBattleConfig raw;
            try (Reader reader = Files.newBufferedReader(file)) {
                raw = GSON.fromJson(reader, BuildBattleConfig.class);
            }
            BuildBattleConfig config = sanitizeConfig(raw);
            // The sanitized values are written back, so invalid or missing fields in the file are
            // replaced on disk.
            writeConfig(file, config);
            return config;
        } catch (Exception ignored) {
            return defaultConfig();
        }
    }

    private static BuildBattleConfig sanitizeConfig(BuildBattleConfig raw) {
        if (raw == null) return defaultConfig();
        int buildSeconds = clamp(raw.buildTimeSeconds(), DEFAULT_BUILD_SECONDS, MIN_BUILD_SECONDS, MAX_BUILD_SECONDS);
        int voteSeconds = clamp(raw.voteTimeSeconds(), DEFAULT_VOTE_SECONDS, MIN_VOTE_SECONDS, MAX_VOTE_SECONDS);
        // A null themes list falls back to the defaults. A list that becomes empty after filtering
        // also falls back, further down.
        List<String> sourceThemes = raw.themes() == null ? DEFAULT_THEMES : raw.themes();
        // Nulls are dropped, and entries are trimmed, filtered for blank, and de-duplicated while
        // keeping their first order. For example, [" Robot", "Robot", ""] becomes ["Robot"].
        List<String> themes = sourceThemes.stream()
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(theme -> !theme.isEmpty())
                .distinct()
                .toList();
        return new BuildBattleConfig(
                buildSeconds,
                voteSeconds,
                themes.isEmpty() ? new ArrayList<>(DEFAULT_THEMES) : new ArrayList<>(themes)
        );
    }

    private static void writeConfig(Path file, BuildBattleConfig config) throws IOException {
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(config, writer);
        }
    }

    private static BuildBattleConfig defaultConfig() {
        return new BuildBattleConfig(DEFAULT_BUILD_SECONDS, DEFAULT_VOTE_SECONDS, new ArrayList<>(DEFAULT_THEMES));
    }

    private static int clamp(Integer value, int fallback, int min, int max) {
        // A null value takes the fallback, and the result is then limited to [min, max]. For build
        // time, null gives 300, 10 gives 30, and 5000 gives 3600.
        int resolved = value == null ? fallback : value;
        return Math.max(min, Math.min(max, resolved));
    }

    private static void showCountdown(Run run) {
        if (run.level == null || run.ticksLeft < 0) return;
        // Rounds up to whole seconds: 5981 ticks gives 300, and 5980 gives 299.
        int seconds = (run.ticksLeft + 19) / 20;
        String text = run.phase == Phase.BUILDING
                ? "§6Construction §7— §e" + formatDuration(seconds) + " §7— Thème : §f" + run.theme
                : "§bVote §7— §e" + seconds + " s";
        MinecraftServer server = run.level.getServer();
        for (UUID id : run.players) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                // The true flag shows the text in the action bar above the hotbar instead of in
                // chat.
                player.displayClientMessage(Component.literal(text), true);
            }
        }
    }

    private static String formatDuration(int totalSeconds) {
        // Minutes are not capped at 59: 3600 seconds prints "60:00", and 90 prints "01:30".
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    /**
     * Scans every arena JSON file and returns the buildbattle arena in the player's dimension
     * whose core is closest to the clicked block. Returns null if none is found or if any error
     * occurs while listing.
     */
    private static SavedArena findNearest(ServerPlayer player, BlockPos clicked) {
        try {
            Path dir = player.getServer().getServerDirectory().resolve("config/evominigames/arenas");
            if (!Files.isDirectory(dir)) return null;
            SavedArena best = null;
            double distance = Double.MAX_VALUE;
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        SavedArena a = GSON.fromJson(reader, SavedArena.class);
                        // Arenas for other games, or in other dimensions, are skipped. The
                        // dimension is compared as its resource location string.
                        if (a == null
                                || !"buildbattle".equals(a.game)
                                || !player.serverLevel().dimension().location().toString().equals(a.dimension)) {
                            continue;
                        }
                        BlockPos core = parsePos(a.core);
                        // An arena whose core does not parse is ignored rather than ending the
                        // search.
                        if (core == null) continue;
                        double d = core.distSqr(clicked);
                        // Comparison is on squared distance with a strict less-than, so on a tie
                        // the arena read first is kept.
                        if (d < distance) {
                            distance = d;
                            best = a;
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
     * Returns the first position stored for a marker role. Null if the arena has no markers, no
     * such role, an empty list, or an unparseable entry.
     */
    private static BlockPos firstMarker(SavedArena arena, String role) {
        if (arena.markers == null) return null;
        List<String> list = arena.markers.get(role);
        return list == null || list.isEmpty() ? null : parsePos(list.get(0));
    }

    /**
     * Parses "x,y,z" with optional spaces, so "10, 64, -3" gives (10,64,-3). Null input, fewer
     * than three parts or non-numbers give null.
     */
    private static BlockPos parsePos(String s) {
        try {
            String[] a = s.split(",");
            return new BlockPos(Integer.parseInt(a[0].trim()), Integer.parseInt(a[1].trim()), Integer.parseInt(a[2].trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * minPos and maxPos compare each axis on its own, turning two arbitrary corners into a
     * normalised box.
     */
    private static BlockPos minPos(BlockPos a, BlockPos b) {
        return new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
    }

    private static BlockPos maxPos(BlockPos a, BlockPos b) {
        return new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    private static void teleportToGameSpawn(ServerPlayer player, Run run) {
        // Uses the arena's spawn marker if there is one, and otherwise sends the player to the
        // lobby.
        BlockPos spawn = firstMarker(run.arena, "spawn");
        if (spawn != null) teleport(player, spawn);
        else GameTeleports.toLobby(player);
    }

    /**
     * WAITING accepts joins, BUILDING allows wool editing, and VOTING shows plots one by one for
     * scoring.
     */
    private enum Phase {WAITING, BUILDING, VOTING}

    /**
     * marker is the plot_N position. min and max are inclusive corners, with min no greater than
     * max on every axis, as loadPlots builds them.
     */
    private record Plot(BlockPos marker, BlockPos min, BlockPos max) {
        boolean contains(BlockPos pos) {
            // The bounds are inclusive on all three axes, so a position on the border counts as
            // inside.
            return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                    && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                    && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }

        BlockPos safeReturn() {
            // Aims for one block above the marker, or above the plot floor if higher, then clamps.
            // For marker (100,64,200) and floor 64, this gives (100,65,200).
            return clampInside(new BlockPos(marker.getX(), Math.max(marker.getY() + 1, min.getY() + 1), marker.getZ()));
        }

        // Clamps a position one block inside the plot borders where the plot is wide enough
        BlockPos clampInside(BlockPos requested) {
            // For x 92..107, the safe range is 93..106. A plot one block wide keeps its single
            // column instead of getting an empty range.
            int safeMinX = min.getX() + (max.getX() > min.getX() ? 1 : 0);
            int safeMaxX = max.getX() - (max.getX() > min.getX() ? 1 : 0);
            int safeMinZ = min.getZ() + (max.getZ() > min.getZ() ? 1 : 0);
            int safeMaxZ = max.getZ() - (max.getZ() > min.getZ() ? 1 : 0);
            // Y is held off the floor and ceiling as well. For y 64..83, the safe range is 65..82,
            // and safeMaxY is never below safeMinY.
            int safeMinY = Math.min(max.getY(), min.getY() + 1);
            int safeMaxY = Math.max(safeMinY, max.getY() - 1);
            return new BlockPos(
                    Math.clamp(requested.getX(), safeMinX, safeMaxX),
                    Math.clamp(requested.getY(), safeMinY, safeMaxY),
                    Math.clamp(requested.getZ(), safeMinZ, safeMaxZ)
            );
        }
    }

    /**
     * Mutable state for one arena's game. It is reached only from the static handlers on the
     * server thread.
     */
    private static final class Run {
        final SavedArena arena;
        /**
         * Insertion order keeps plot assignment in join order.
         */
        final Set<UUID> players = new LinkedHashSet<>();
        final Map<UUID, InventorySnapshot> inventories = new HashMap<>();
        final Map<UUID, GameType> gameModes = new HashMap<>();
        final Map<UUID, Integer> playerPlots = new HashMap<>();
        /**
         * Online players at start, in plot order. It drives the voting sequence and ties plot
         * index to owner.
         */
        final List<UUID> plotOwners = new ArrayList<>();
        final Map<UUID, Integer> scores = new HashMap<>();
        final Set<UUID> votedThisRound = new HashSet<>();
        /**
         * Original block states by position, recorded only on the first change. cleanup writes
         * them back.
         */
        final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
        /**
         * The last in-plot position of each builder, used as the return point when they leave the
         * plot.
         */
        final Map<UUID, BlockPos> lastSafePositions = new HashMap<>();
        ServerLevel level;
        /**
         * Empty until start, so the chest and plot loops do nothing for a Run that was never
         * started.
         */
        List<Plot> plots = List.of();
        Phase phase = Phase.WAITING;
        /**
         * Counts down once per server tick while the phase is BUILDING or VOTING.
         */
        int ticksLeft;
        int buildTicks;
        int voteTicks;
        int voteIndex;
        String theme;
        /**
         * Optional arena bounds for clearing chests. Null when the saved min or max is missing or
         * malformed.
         */
        final BlockPos min;
        final BlockPos max;

        Run(SavedArena a) {
            arena = a;
            min = parsePos(a.min);
            max = parsePos(a.max);
        }
    }

    private static final class InventorySnapshot {
        final List<ItemStack> items;
        final List<ItemStack> armor;
        final List<ItemStack> offhand;

        InventorySnapshot(List<ItemStack> i, List<ItemStack> a, List<ItemStack> o) {
            items = i;
            armor = a;
            offhand = o;
        }

        /**
         * Every stack is copied, so later changes to the live inventory do not affect the
         * snapshot.
         */
        static InventorySnapshot take(ServerPlayer p) {
            Inventory i = p.getInventory();
            return new InventorySnapshot(copy(i.items), copy(i.armor), copy(i.offhand));
        }

        void restore(ServerPlayer p) {
            Inventory i = p.getInventory();
            restore(i.items, items);
            restore(i.armor, armor);
            restore(i.offhand, offhand);
            i.setChanged();
        }

        /**
         * Deep-copies each stack into a plain list.
         */
        static List<ItemStack> copy(NonNullList<ItemStack> s) {
            List<ItemStack> o = new ArrayList<>();
            for (ItemStack x : s) o.add(x.copy());
            return o;
        }

        /**
         * Writes copies back slot by slot. Slots beyond the snapshot's length are emptied, so the
         * inventory always ends up with exactly the saved contents.
         */
        static void restore(NonNullList<ItemStack> t, List<ItemStack> s) {
            for (int i = 0; i < t.size(); i++) {
                t.set(i, i < s.size() ? s.get(i).copy() : ItemStack.EMPTY);
            }
        }
    }

    /**
     * The boxed Integer fields stay null when the JSON leaves them out, which lets clamp tell a
     * missing field apart from zero.
     */
    private record BuildBattleConfig(Integer buildTimeSeconds, Integer voteTimeSeconds, List<String> themes) {
    }

    /**
     * Filled by Gson from an arena file. Positions are "x,y,z" strings read by parsePos, and
     * markers maps each role name to its list of positions.
     */
    private static final class SavedArena {
        String name, game, dimension, core, min, max;
        Map<String, List<String>> markers;
    }
}
