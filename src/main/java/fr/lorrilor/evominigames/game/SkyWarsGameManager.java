/*
 * Runs SkyWars matches on a NeoForge server: static event handlers send clicks on marker blocks to
 * join, start and quit, and react to item use, ticks, block edits, deaths and logouts of players
 * who are in a match. Two shared static maps hold one SkyWarsRun per arena name and the arena of
 * each player, so most handlers look up PLAYER_ARENA, then RUNS, and skip players who are not
 * alive in a started run. A run is created lazily on join or start, set up on start (inventory
 * snapshots, starter kit, chest loot, spawn teleport), and torn down by finishGame, or by quit and
 * logout when the last player leaves. Teardown puts recorded blocks back, empties the loot chests
 * and drops the run, while arena data comes from JSON files under the server's config/evominigames
 * folder read with Gson.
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
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class SkyWarsGameManager {
    /**
     * One parser is reused for every arena and lobby file read.
     */
    private static final Gson GSON = new Gson();

    /**
     * Keyed by arena name; an entry lives from the first join or start click until finishGame, or
     * until the last player quits or logs out.
     */
    private static final Map<String, SkyWarsRun> RUNS = new HashMap<>();
    /**
     * An entry means the player is queued or playing somewhere; join refuses a second entry, so a
     * player belongs to at most one run at a time.
     */
    private static final Map<UUID, String> PLAYER_ARENA = new HashMap<>();
    /**
     * Players teleported by start; onPlayerTick consumes the entry and skips exactly one
     * elimination check for each of them.
     */
    private static final Set<UUID> START_COOLDOWN = new HashSet<>();

    private static final Random RANDOM = new Random();

    private static final Set<Block> SKYWARS_WOOLS = Set.of(
        Blocks.WHITE_WOOL,
        Blocks.ORANGE_WOOL,
        Blocks.MAGENTA_WOOL,
        Blocks.LIGHT_BLUE_WOOL,
        Blocks.YELLOW_WOOL,
        Blocks.LIME_WOOL,
        Blocks.PINK_WOOL,
        Blocks.GRAY_WOOL,
        Blocks.LIGHT_GRAY_WOOL,
        Blocks.CYAN_WOOL,
        Blocks.PURPLE_WOOL,
        Blocks.BLUE_WOOL,
        Blocks.BROWN_WOOL,
        Blocks.GREEN_WOOL,
        Blocks.RED_WOOL,
        Blocks.BLACK_WOOL
    );

    /**
     * Server side only, and only for MarkerBlock blocks whose game is "skywars"; the marker's role
     * picks join, start or quit, and any other role falls through untouched.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        Player entityPlayer = event.getEntity();

        if (!(entityPlayer instanceof ServerPlayer player)) {
            return;
        }

        BlockPos clickedPos = event.getPos();
        BlockState state = event.getLevel().getBlockState(clickedPos);
        Block block = state.getBlock();

        if (!(block instanceof MarkerBlock marker)) {
            return;
        }

        if (!"skywars".equals(marker.getGame())) {
            return;
        }

        String role = marker.getRole();

        if ("join".equals(role)) {
            // Cancelling with a SUCCESS result stops the block's usual right-click handling and
            // reports the click as handled, so the action runs once.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            join(player, clickedPos);
            return;
        }

        if ("start".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            start(player, clickedPos);
            return;
        }

        if ("quit".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            quit(player);
        }
    }

    /**
     * Makes a fire charge a throwable weapon, but only for players alive in a started run;
     * everyone else gets the normal item behaviour because the event is left alone.
     */
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        String arenaName = PLAYER_ARENA.get(player.getUUID());

        if (arenaName == null) {
            return;
        }

        SkyWarsRun run = RUNS.get(arenaName);

        if (run == null || !run.started || !run.alive.contains(player.getUUID())) {
            return;
        }

        ItemStack stack = event.getItemStack();

        if (!stack.is(Items.FIRE_CHARGE)) {
            return;
        }

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);

        // Creative players (instabuild) throw without using up the stack.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        Vec3 look = player.getLookAngle();

        // The look vector gives the fireball's direction; it is a unit vector, so later
        // multiplications set distance and speed directly.
        SmallFireball fireball = new SmallFireball(player.serverLevel(), player, new Vec3(look.x, look.y, look.z));

        // Spawns the fireball ahead of the player, just under eye level. Example: looking straight
        // along +X, look is (1,0,0), so it appears 1.2 blocks ahead at eye height minus 0.1.
        fireball.setPos(
            player.getX() + look.x * 1.2,
            player.getEyeY() - 0.1 + look.y * 0.2,
            player.getZ() + look.z * 1.2
        );

        // 1.5 times the unit look vector gives a starting speed of 1.5 blocks per tick in the
        // aimed direction.
        fireball.setDeltaMovement(look.x * 1.5, look.y * 1.5, look.z * 1.5);

        player.serverLevel().addFreshEntity(fireball);
        player.serverLevel().playSound(
            null,
            player.blockPosition(),
            SoundEvents.FIRECHARGE_USE,
            SoundSource.PLAYERS,
            1.0F,
            1.0F
        );
    }

    /**
     * Each tick, an alive player in a started run is eliminated for touching water or for falling
     * well below the arena box.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        String arenaName = PLAYER_ARENA.get(player.getUUID());

        if (arenaName == null) {
            return;
        }

        SkyWarsRun run = RUNS.get(arenaName);

        if (run == null || !run.started) {
            return;
        }

        if (!run.alive.contains(player.getUUID())) {
            return;
        }

        // remove returns true only while the entry exists, so right after start the first tick is
        // skipped and later ticks run the checks.
        if (START_COOLDOWN.remove(player.getUUID())) {
            return;
        }

        BlockPos feet = player.blockPosition();
        BlockPos below = feet.below();

        // The feet block and the block below are also checked, so a player on a water surface
        // counts even when isInWater is false.
        boolean touchingWater = player.isInWater()
            || player.serverLevel().getFluidState(feet).is(Fluids.WATER)
            || player.serverLevel().getFluidState(below).is(Fluids.WATER);

        // Eight blocks of margin under the arena's min corner; with min Y 60, a player is
        // eliminated once Y drops below 52. If min failed to parse, only water eliminates.
        boolean tooLow = run.min != null && player.getY() < run.min.getY() - 8;

        if (touchingWater || tooLow) {
            eliminate(player, run, "§cTu es éliminé !");
        }
    }

    /**
     * Records the prior state at each position an alive player builds on during a started run, so
     * the arena can be reset.
     */
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        String arenaName = PLAYER_ARENA.get(player.getUUID());

        if (arenaName == null) {
            return;
        }

        SkyWarsRun run = RUNS.get(arenaName);

        if (run == null || !run.started || !run.alive.contains(player.getUUID())) {
            return;
        }

        // immutable() makes sure the stored key cannot change if the event's position object is
        // reused.
        BlockPos pos = event.getPos().immutable();
        // putIfAbsent keeps the first state seen at a position, so restoring puts back what stood
        // there before the match. A placed block records the block it replaced, such as air or
        // water, which is put back on restore. A block broken and then rebuilt keeps its original
        // state.
        run.changedBlocks.putIfAbsent(pos, event.getBlockSnapshot().getState());
    }

    /**
     * Same recording for blocks broken by alive players in a started run; breaks by others are not
     * tracked.
     */
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        String arenaName = PLAYER_ARENA.get(player.getUUID());

        if (arenaName == null) {
            return;
        }

        SkyWarsRun run = RUNS.get(arenaName);

        if (run == null || !run.started || !run.alive.contains(player.getUUID())) {
            return;
        }

        BlockPos pos = event.getPos().immutable();
        // Records the state before the break. If this position was first filled by a player's
        // placement, the block it replaced is already stored and stays.
        run.changedBlocks.putIfAbsent(pos, event.getState());
    }

    /**
     * A player alive in a started run does not die: cancelling the event and refilling health
     * keeps them alive, and eliminate turns them into a spectator.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();

        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        String arenaName = PLAYER_ARENA.get(player.getUUID());

        if (arenaName == null) {
            return;
        }

        SkyWarsRun run = RUNS.get(arenaName);

        if (run == null || !run.started || !run.alive.contains(player.getUUID())) {
            return;
        }

        event.setCanceled(true);
        player.setHealth(player.getMaxHealth());

        eliminate(player, run, "§cTu es mort, tu es éliminé !");
    }

    /**
     * Logout drops the player from the run and puts their pre-match inventory back before they
     * leave, so the saved player data holds their own items, not match loot.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        String arenaName = PLAYER_ARENA.remove(player.getUUID());

        if (arenaName == null) {
            return;
        }

        SkyWarsRun run = RUNS.get(arenaName);

        if (run == null) {
            return;
        }

        run.players.remove(player.getUUID());
        run.alive.remove(player.getUUID());
        START_COOLDOWN.remove(player.getUUID());

        InventorySnapshot snapshot = run.inventories.remove(player.getUUID());
        if (snapshot != null) {
            snapshot.restore(player);
        }

        // With nobody left, no later event would end the run, so the world and chests are reset
        // and the run is dropped right here.
        if (run.players.isEmpty()) {
            restoreChangedBlocks(run);
            restoreSkyWarsBlocks(run);
            clearChests(run);
            RUNS.remove(run.arena.name);
        } else if (run.started && run.alive.size() <= 1) {
            // The leaving player was already removed from the roster, so finishGame only uses them
            // to reach the server's player list.
            finishGame(player, run);
        }
    }

    /**
     * Queues the player in the saved SkyWars arena nearest to the clicked block, creating the run
     * if needed; a started run or a full roster of 8 refuses the join.
     */
    private static void join(ServerPlayer player, BlockPos clickedPos) {
        SavedArena arena = findNearestArena(player, clickedPos);

        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène SkyWars sauvegardée près de ce bloc Join."));
            player.sendSystemMessage(Component.literal("§7Fais d'abord: /emg save skywars_01"));
            return;
        }

        // computeIfAbsent shares one run per arena name between join and start; the arena's min
        // and max are parsed once, in the SkyWarsRun constructor.
        SkyWarsRun run = RUNS.computeIfAbsent(arena.name, ignored -> new SkyWarsRun(arena));

        if (run.started) {
            player.sendSystemMessage(Component.literal("§cLa partie SkyWars est déjà lancée."));
            return;
        }

        if (run.players.size() >= 8) {
            player.sendSystemMessage(Component.literal("§cMaximum 8 joueurs."));
            return;
        }

        // The check covers every arena, so a player queued elsewhere gets the "already queued"
        // message instead of joining a second run.
        if (!PLAYER_ARENA.containsKey(player.getUUID())) {
            run.players.add(player.getUUID());
            PLAYER_ARENA.put(player.getUUID(), run.arena.name);

            player.sendSystemMessage(Component.literal("§aTu as rejoint SkyWars."));
        } else {
            player.sendSystemMessage(Component.literal("§eTu es déjà dans la file SkyWars."));
        }
    }

    /**
     * Starts the nearest arena's run; the clicker need not be on the roster. At least 2 queued
     * players and one spawn marker per player are required.
     */
    private static void start(ServerPlayer player, BlockPos clickedPos) {
        SavedArena arena = findNearestArena(player, clickedPos);

        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène SkyWars sauvegardée."));
            return;
        }

        SkyWarsRun run = RUNS.computeIfAbsent(arena.name, ignored -> new SkyWarsRun(arena));

        if (run.started) {
            player.sendSystemMessage(Component.literal("§cLa partie SkyWars est déjà lancée."));
            return;
        }

        if (run.players.size() < 2) {
            player.sendSystemMessage(Component.literal("§cIl faut au moins 2 joueurs pour lancer SkyWars."));
            return;
        }

        List<BlockPos> spawns = getSpawns(arena);

        // Example: 5 queued players need at least 5 of the markers spawn_1 to spawn_8; gaps in the
        // numbering are allowed because getSpawns skips missing ones.
        if (spawns.size() < run.players.size()) {
            player.sendSystemMessage(Component.literal("§cPas assez de spawns SkyWars pour le nombre de joueurs."));
            return;
        }

        run.started = true;
        // The starter's level becomes the run's level, which chest filling and every later block
        // restore use.
        run.level = player.serverLevel();
        run.spectatorSpawn = firstMarker(arena, "spectator_spawn");
        // Every queued player starts alive, even one not online at this moment.
        run.alive.clear();
        run.alive.addAll(run.players);

        fillChests(run);

        player.sendSystemMessage(Component.literal("§aSkyWars: " + run.chests.size() + " coffre(s) rempli(s)."));

        // Spawns are handed out in join order; index only advances for players found online, so
        // the spawn count check above is enough.
        int index = 0;

        for (UUID id : run.players) {
            ServerPlayer p = player.getServer().getPlayerList().getPlayer(id);

            if (p != null) {
                // The snapshot is taken before clearing; finishGame, quit or logout restores it.
                run.inventories.put(id, InventorySnapshot.take(p));
                p.getInventory().clearContent();

                giveStarterKit(p);
                p.setGameMode(GameType.SURVIVAL);

                START_COOLDOWN.add(id);

                teleportTo(p, spawns.get(index++));

                GameEffects.start(p);

                p.sendSystemMessage(Component.literal("§bSkyWars lancé ! Dernier survivant = gagnant."));
            }
        }
    }

    /**
     * Adds the items to free slots and overwrites the four armor slots; in the vanilla armor list
     * index 0 is boots and index 3 is the helmet.
     */
    private static void giveStarterKit(ServerPlayer player) {
        player.getInventory().add(new ItemStack(Items.STONE_SWORD, 1));
        player.getInventory().add(new ItemStack(Items.BOW, 1));
        player.getInventory().add(new ItemStack(Items.ARROW, 16));
        player.getInventory().add(new ItemStack(Items.COOKED_BEEF, 8));

        player.getInventory().armor.set(3, new ItemStack(Items.LEATHER_HELMET));
        player.getInventory().armor.set(2, new ItemStack(Items.LEATHER_CHESTPLATE));
        player.getInventory().armor.set(1, new ItemStack(Items.LEATHER_LEGGINGS));
        player.getInventory().armor.set(0, new ItemStack(Items.LEATHER_BOOTS));
    }

    /**
     * Refills every container block entity in the arena box, widened 64 blocks down and 128 up
     * within build limits, and remembers each one in run.chests for clearChests. Example: min Y 70
     * and max Y 90 scan Y 6 to 218.
     */
    private static void fillChests(SkyWarsRun run) {
        if (run.level == null || run.min == null || run.max == null) {
            return;
        }

        // Clearing first keeps the list to this start's containers only.
        run.chests.clear();

        int minX = Math.min(run.min.getX(), run.max.getX());
        int maxX = Math.max(run.min.getX(), run.max.getX());
        int minZ = Math.min(run.min.getZ(), run.max.getZ());
        int maxZ = Math.max(run.min.getZ(), run.max.getZ());
        int minY = Math.max(run.level.getMinBuildHeight(), Math.min(run.min.getY(), run.max.getY()) - 64);
        int maxY = Math.min(run.level.getMaxBuildHeight() - 1, Math.max(run.min.getY(), run.max.getY()) + 128);

        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ))) {
            BlockEntity be = run.level.getBlockEntity(pos);

            if (!(be instanceof Container container)) {
                continue;
            }

            run.chests.add(pos.immutable());

            container.clearContent();

            // Between 7 and 12 loot rolls per container.
            int rolls = 7 + RANDOM.nextInt(6);

            for (int i = 0; i < rolls; i++) {
                ItemStack item = randomLoot();

                // Up to 20 random slots are tried per item; if all of them are taken, that item is
                // skipped, so a container can end with fewer stacks than rolls.
                for (int tries = 0; tries < 20; tries++) {
                    int slot = RANDOM.nextInt(container.getContainerSize());

                    if (container.getItem(slot).isEmpty()) {
                        container.setItem(slot, item);
                        break;
                    }
                }
            }

            // Marks the block entity as changed so the new contents are saved.
            be.setChanged();
        }
    }

    /**
     * One roll out of 100: cooked beef 20 (two bands), arrows 16 (two bands with different sizes),
     * stone sword, iron sword, bow and fire charge 8 each, golden apple 6, each iron armor piece
     * 5, ender pearl 3 and diamond sword 3 (r from 97 to 99).
     */
    private static ItemStack randomLoot() {
        int r = RANDOM.nextInt(100);

        if (r < 12) {
            // 4 + nextInt(9) gives 4 to 12.
            return new ItemStack(Items.COOKED_BEEF, 4 + RANDOM.nextInt(9));
        }

        if (r < 20) {
            // 8 to 24 arrows; the second arrow band below gives 8 to 32.
            return new ItemStack(Items.ARROW, 8 + RANDOM.nextInt(17));
        }

        if (r < 28) {
            return new ItemStack(Items.STONE_SWORD);
        }

        if (r < 36) {
            return new ItemStack(Items.IRON_SWORD);
        }

        if (r < 44) {
            return new ItemStack(Items.BOW);
        }

        if (r < 52) {
            return new ItemStack(Items.ARROW, 8 + RANDOM.nextInt(25));
        }

        if (r < 60) {
            return new ItemStack(Items.COOKED_BEEF, 4 + RANDOM.nextInt(9));
        }

        if (r < 66) {
            // 1 or 2 apples; the fire charge band below gives 3 to 7.
            return new ItemStack(Items.GOLDEN_APPLE, 1 + RANDOM.nextInt(2));
        }

        if (r < 74) {
            return new ItemStack(Items.FIRE_CHARGE, 3 + RANDOM.nextInt(5));
        }

        if (r < 77) {
            return new ItemStack(Items.ENDER_PEARL, 1);
        }

        if (r < 82) {
            return new ItemStack(Items.IRON_HELMET);
        }

        if (r < 87) {
            return new ItemStack(Items.IRON_CHESTPLATE);
        }

        if (r < 92) {
            return new ItemStack(Items.IRON_LEGGINGS);
        }

        if (r < 97) {
            return new ItemStack(Items.IRON_BOOTS);
        }

        return new ItemStack(Items.DIAMOND_SWORD);
    }

    /**
     * Writes each recorded pre-match state back with UPDATE_ALL, which notifies neighbours and
     * clients, then empties the map. A run that never started has no level, and nothing happens.
     */
    private static void restoreChangedBlocks(SkyWarsRun run) {
        if (run.level == null) {
            return;
        }

        for (Map.Entry<BlockPos, BlockState> entry : new ArrayList<>(run.changedBlocks.entrySet())) {
            run.level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_ALL);
        }

        run.changedBlocks.clear();
    }

    private static void restoreSkyWarsBlocks(SkyWarsRun run) {
        if (run.level == null) {
            return;
        }

        for (Map.Entry<BlockPos, BlockState> entry : new ArrayList<>(run.changedBlocks.entrySet())) {
            run.level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_ALL);
        }

        run.changedBlocks.clear();
    }

    /**
     * Empties only the containers filled at start, so match loot does not stay in the arena; a run
     * that never started has an empty list.
     */
    private static void clearChests(SkyWarsRun run) {
        if (run.level == null) {
            return;
        }

        for (BlockPos pos : run.chests) {
            BlockEntity be = run.level.getBlockEntity(pos);

            if (be instanceof Container container) {
                container.clearContent();
                be.setChanged();
            }
        }

        run.chests.clear();
    }

    /**
     * remove returning false means the player was already out, so the tick and death handlers can
     * both fire for the same player without double processing.
     */
    private static void eliminate(ServerPlayer player, SkyWarsRun run, String message) {
        if (!run.alive.remove(player.getUUID())) {
            return;
        }

        player.setHealth(player.getMaxHealth());
        player.setGameMode(GameType.SPECTATOR);

        BlockPos spectate = run.spectatorSpawn;

        // With no spectator_spawn marker the spectator stays where they were eliminated.
        if (spectate != null) {
            teleportTo(player, spectate);
        }

        GameEffects.lose(player);
        player.sendSystemMessage(Component.literal(message));

        // One survivor left ends the match, and so do none.
        if (run.alive.size() <= 1) {
            finishGame(player, run);
        }
    }

    /**
     * Ends the match for everyone on the roster: each online player is healed, set to adventure,
     * given back their snapshot, told the result, teleported and unmapped; then the world is reset
     * and the run removed.
     */
    private static void finishGame(ServerPlayer trigger, SkyWarsRun run) {
        // With at most one player alive, the set's first element is the winner; an empty set means
        // no winner.
        UUID winnerId = run.alive.isEmpty() ? null : run.alive.iterator().next();

        // A copy is iterated so the roster can be cleared afterwards without touching the loop.
        for (UUID id : new ArrayList<>(run.players)) {
            ServerPlayer p = trigger.getServer().getPlayerList().getPlayer(id);

            if (p == null) {
                continue;
            }

            p.setHealth(p.getMaxHealth());
            p.setGameMode(GameType.ADVENTURE);

            InventorySnapshot snapshot = run.inventories.get(id);

            if (snapshot != null) {
                snapshot.restore(p);
            } else {
                p.getInventory().clearContent();
            }

            if (winnerId != null && id.equals(winnerId)) {
                GameEffects.win(p);
                p.sendSystemMessage(Component.literal("§6Tu as gagné SkyWars !"));
            } else if (winnerId != null) {
                ServerPlayer winner = trigger.getServer().getPlayerList().getPlayer(winnerId);
                // Fallback text when the winner is offline.
                String name = winner != null ? winner.getName().getString() : "un joueur";

                p.sendSystemMessage(Component.literal("§e" + name + " a gagné SkyWars !"));
            } else {
                p.sendSystemMessage(Component.literal("§ePartie SkyWars terminée."));
            }

            GameTeleports.toEndSpawnOrLobby(p, run.arena.name);

            // Removing the mapping lets the player join a new run.
            PLAYER_ARENA.remove(id);
            START_COOLDOWN.remove(id);
        }

        restoreChangedBlocks(run);
        restoreSkyWarsBlocks(run);
        clearChests(run);

        run.players.clear();
        run.alive.clear();
        run.inventories.clear();
        run.changedBlocks.clear();
        run.changedBlocks.clear();

        RUNS.remove(run.arena.name);
    }

    /**
     * Leaves the current run and restores health, game mode and inventory; a player in no run is
     * just sent to the lobby.
     */
    private static void quit(ServerPlayer player) {
        String arenaName = PLAYER_ARENA.remove(player.getUUID());

        if (arenaName == null) {
            player.sendSystemMessage(Component.literal("§cTu n'es pas dans une partie SkyWars."));
            GameTeleports.toLobby(player);
            return;
        }

        SkyWarsRun run = RUNS.get(arenaName);

        if (run != null) {
            run.players.remove(player.getUUID());
            run.alive.remove(player.getUUID());
            START_COOLDOWN.remove(player.getUUID());

            player.setHealth(player.getMaxHealth());
            player.setGameMode(GameType.ADVENTURE);

            InventorySnapshot snapshot = run.inventories.remove(player.getUUID());

            if (snapshot != null) {
                snapshot.restore(player);
            } else if (run.started) {
                player.getInventory().clearContent();
            }

            GameEffects.quit(player);
            player.sendSystemMessage(Component.literal("§cTu as quitté SkyWars."));
            GameTeleports.toEndSpawnOrLobby(player, run.arena.name);

            // Same teardown rule as on logout: the last one out resets the arena, otherwise a
            // started run with one or no survivors ends.
            if (run.players.isEmpty()) {
                restoreChangedBlocks(run);
                restoreSkyWarsBlocks(run);
                clearChests(run);
                RUNS.remove(run.arena.name);
            } else if (run.started && run.alive.size() <= 1) {
                finishGame(player, run);
            }
        }
    }

    private static void teleportToLobby(ServerPlayer player) {
        BlockPos lobby = readLobby(player);

        if (lobby == null) {
            player.sendSystemMessage(Component.literal("§cLobby non configuré. Pose Spawn - Lobby puis fais /emg save lobby."));
            return;
        }

        teleportTo(player, lobby);
    }

    /**
     * Reads the lobby spawn from lobby.json; a missing file, missing field or bad position gives
     * null, and read errors are also reported to the player.
     */
    private static BlockPos readLobby(ServerPlayer player) {
        try {
            Path file = player.getServer()
                .getServerDirectory()
                .resolve("config")
                .resolve("evominigames")
                .resolve("lobby.json");

            if (!Files.exists(file)) {
                return null;
            }

            try (Reader reader = Files.newBufferedReader(file)) {
                LobbyData data = GSON.fromJson(reader, LobbyData.class);

                if (data == null || data.spawn == null) {
                    return null;
                }

                return parsePos(data.spawn);
            }
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§cErreur lecture lobby: " + e.getMessage()));
            return null;
        }
    }

    /**
     * Reads every .json file in the arenas folder, keeps SkyWars arenas with a parseable core, and
     * returns the one whose core is closest to origin. Squared distance keeps the order, so cores
     * 10 and 20 blocks away compare as 100 and 400. Unreadable files are skipped silently.
     */
    private static SavedArena findNearestArena(ServerPlayer player, BlockPos origin) {
        try {
            Path dir = player.getServer()
                .getServerDirectory()
                .resolve("config")
                .resolve("evominigames")
                .resolve("arenas");

            if (!Files.isDirectory(dir)) {
                return null;
            }

            SavedArena best = null;
            double bestDistance = Double.MAX_VALUE;

            try (Stream<Path> stream = Files.list(dir)) {
                for (Path file : stream.filter(p -> p.toString().endsWith(".json")).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        SavedArena arena = GSON.fromJson(reader, SavedArena.class);

                        if (arena == null || !"skywars".equals(arena.game)) {
                            continue;
                        }

                        BlockPos core = parsePos(arena.core);

                        if (core == null) {
                            continue;
                        }

                        double distance = core.distSqr(origin);

                        // Strict less-than keeps the first arena found on a tie.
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
            player.sendSystemMessage(Component.literal("§cErreur lecture arènes SkyWars: " + e.getMessage()));
            return null;
        }
    }

    /**
     * Collects spawn_1 to spawn_8 in number order, skipping missing markers, so index 0 is the
     * lowest-numbered spawn present.
     */
    private static List<BlockPos> getSpawns(SavedArena arena) {
        List<BlockPos> spawns = new ArrayList<>();

        for (int i = 1; i <= 8; i++) {
            BlockPos p = firstMarker(arena, "spawn_" + i);

            if (p != null) {
                spawns.add(p);
            }
        }

        return spawns;
    }

    /**
     * Only the first position listed for a role is used; a missing map, role or list gives null.
     */
    private static BlockPos firstMarker(SavedArena arena, String role) {
        if (arena.markers == null) {
            return null;
        }

        List<String> list = arena.markers.get(role);

        if (list == null || list.isEmpty()) {
            return null;
        }

        return parsePos(list.get(0));
    }

    /**
     * Accepts "x,y,z" with optional spaces, so " 10, 64 ,-3" becomes (10, 64, -3); any other
     * shape, a bad number or null text gives null.
     */
    private static BlockPos parsePos(String text) {
        try {
            String[] split = text.split(",");

            if (split.length != 3) {
                return null;
            }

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
     * Centres the player on the block and one block above it, so (10, 64, -3) becomes (10.5, 65.0,
     * -2.5), standing on top of that block.
     */
    private static void teleportTo(ServerPlayer player, BlockPos pos) {
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }

    /**
     * State of one arena's match: players keeps the roster in join order, alive is the subset
     * still in play, inventories holds snapshots taken at start, chests the filled containers and
     * changedBlocks the original states to put back.
     */
    private static class SkyWarsRun {
        final SavedArena arena;
        final List<UUID> players = new ArrayList<>();
        final Set<UUID> alive = new HashSet<>();
        final Map<UUID, InventorySnapshot> inventories = new HashMap<>();
        final List<BlockPos> chests = new ArrayList<>();
        final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();

        boolean started = false;
        /**
         * level and spectatorSpawn stay null until start; the restore methods return early while
         * level is null.
         */
        ServerLevel level;
        BlockPos spectatorSpawn;
        /**
         * Arena bounds parsed once; either can be null, which turns off chest filling and the fall
         * check.
         */
        BlockPos min;
        BlockPos max;

        SkyWarsRun(SavedArena arena) {
            this.arena = arena;
            this.min = parsePos(arena.min);
            this.max = parsePos(arena.max);
        }
    }

    /**
     * Copy of a player's main, armor and offhand slots taken at start, used to give the pre-match
     * items back.
     */
    private static class InventorySnapshot {
        final List<ItemStack> items;
        final List<ItemStack> armor;
        final List<ItemStack> offhand;

        private InventorySnapshot(List<ItemStack> items, List<ItemStack> armor, List<ItemStack> offhand) {
            this.items = items;
            this.armor = armor;
            this.offhand = offhand;
        }

        static InventorySnapshot take(ServerPlayer player) {
            Inventory inv = player.getInventory();

            return new InventorySnapshot(
                copy(inv.items),
                copy(inv.armor),
                copy(inv.offhand)
            );
        }

        /**
         * Every slot of each target list is overwritten, so match items are removed; slots beyond
         * the saved size become empty.
         */
        void restore(ServerPlayer player) {
            Inventory inv = player.getInventory();

            restoreList(inv.items, items);
            restoreList(inv.armor, armor);
            restoreList(inv.offhand, offhand);

            inv.setChanged();
        }

        /**
         * Each stack is copied, so later changes to the live inventory do not alter the snapshot.
         */
        private static List<ItemStack> copy(NonNullList<ItemStack> source) {
            List<ItemStack> out = new ArrayList<>();

            for (ItemStack stack : source) {
                out.add(stack.copy());
            }

            return out;
        }

        private static void restoreList(NonNullList<ItemStack> target, List<ItemStack> source) {
            for (int i = 0; i < target.size(); i++) {
                target.set(i, i < source.size() ? source.get(i).copy() : ItemStack.EMPTY);
            }
        }
    }

    /**
     * Gson target for an arena file; positions are "x,y,z" strings, and markers maps a role such
     * as "spawn_1" to a list of positions.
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
     * Gson target for lobby.json; only spawn is read here.
     */
    private static class LobbyData {
        String dimension;
        String spawn;
    }
}
