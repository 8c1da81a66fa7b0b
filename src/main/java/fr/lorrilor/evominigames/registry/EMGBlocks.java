/*
 * Declares the mod's marker blocks and a matching block item for each, through two NeoForge
 * deferred registers under the evominigames namespace. Every public holder field is produced by
 * registerMarker while the class initializes. That call queues a MarkerBlock built from a game
 * name, a role name and a map color, then queues a BlockItem under the same id. Nothing is
 * constructed at class load: the suppliers run only when the block and item registry events fire,
 * and after that each holder resolves to its object. Fields are grouped by game, though some
 * groups, such as end spawns and extra Connect4 markers, sit apart from the rest of their game.
 */
package fr.lorrilor.evominigames.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All state is static. The two registers take effect only once they are attached to the mod event
 * bus before registration, and until then every holder stays unbound and get() throws.
 */
public class EMGBlocks {

    /**
     * This and ITEMS must stay declared above every marker field. Static initializers run in text
     * order, so moving a marker above them would make registerMarker call register on a null field
     * and fail with a NullPointerException during class initialization.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "evominigames");
    /**
     * Receives one BlockItem per marker under the identical id, so block and item share a registry
     * name; for example, both are evominigames:wall_core for the wall core marker.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "evominigames");

    /**
     * Returns only the block holder; the item holder is registered but not kept, so anything
     * needing the item has to look it up by the same id. The id must be unique in each register,
     * because registering a name twice makes DeferredRegister throw while this class initializes.
     * It must also be a valid resource path (lowercase letters, digits, underscores and similar),
     * which every id here satisfies.
     */
    private static DeferredHolder<Block, MarkerBlock> registerMarker(String id, String game, String role, MapColor color) {
        // The constructor call sits inside a supplier, so game, role and color are captured now
        // while the MarkerBlock is built later, during block registration. For lobby_core the
        // supplier eventually runs new MarkerBlock("lobby", "core", MapColor.COLOR_PURPLE).
        DeferredHolder<Block, MarkerBlock> block = BLOCKS.register(id, () -> new MarkerBlock(game, role, color));
        // block.get() has to stay inside the lambda: the holder is not yet bound when this line
        // runs, so calling it eagerly would throw. By the time the item supplier runs, block
        // registration has already filled the holder. The item uses default properties.
        ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Every id in this class is the game string, an underscore and the role string; "lobby" and
     * "core" give lobby_core. Keeping that pattern when adding markers keeps the id and the
     * MarkerBlock arguments consistent.
     */
    public static final DeferredHolder<Block, MarkerBlock> LOBBY_CORE = registerMarker("lobby_core", "lobby", "core", MapColor.COLOR_PURPLE);
    public static final DeferredHolder<Block, MarkerBlock> LOBBY_SPAWN = registerMarker("lobby_spawn", "lobby", "spawn", MapColor.COLOR_GREEN);
    /**
     * The core color differs per game, while some roles keep one color everywhere: every point_a
     * here is green, every point_b red and every quit marker magenta.
     */
    public static final DeferredHolder<Block, MarkerBlock> WALL_CORE = registerMarker("wall_core", "wall", "core", MapColor.WOOD);
    /**
     * point_a and point_b are separate blocks with separate roles, so a game that uses both needs
     * two distinct fields and ids.
     */
    public static final DeferredHolder<Block, MarkerBlock> WALL_POINT_A = registerMarker("wall_point_a", "wall", "point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> WALL_POINT_B = registerMarker("wall_point_b", "wall", "point_b", MapColor.COLOR_RED);
    /**
     * Spawn markers are orange here and in most games, including the numbered Skywars and Black
     * Hole spawns.
     */
    public static final DeferredHolder<Block, MarkerBlock> WALL_SPAWN = registerMarker("wall_spawn", "wall", "spawn", MapColor.COLOR_ORANGE);
    /**
     * start and point_a share COLOR_GREEN, so the color alone does not tell these markers apart;
     * only the role string does.
     */
    public static final DeferredHolder<Block, MarkerBlock> WALL_START = registerMarker("wall_start", "wall", "start", MapColor.COLOR_GREEN);
    /**
     * finish is gold for both Wall and ExtremeJump, the games in this class that declare a finish
     * role.
     */
    public static final DeferredHolder<Block, MarkerBlock> WALL_FINISH = registerMarker("wall_finish", "wall", "finish", MapColor.GOLD);
    public static final DeferredHolder<Block, MarkerBlock> WALL_QUIT = registerMarker("wall_quit", "wall", "quit", MapColor.COLOR_MAGENTA);

    // ExtremeJump
    public static final DeferredHolder<Block, MarkerBlock> EXTREMEJUMP_CORE = registerMarker("extremejump_core", "extremejump", "core", MapColor.COLOR_BLUE);
    /**
     * ExtremeJump repeats Wall's role set with the same colors, adding a checkpoint role further
     * down.
     */
    public static final DeferredHolder<Block, MarkerBlock> EXTREMEJUMP_POINT_A = registerMarker("extremejump_point_a", "extremejump", "point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> EXTREMEJUMP_POINT_B = registerMarker("extremejump_point_b", "extremejump", "point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> EXTREMEJUMP_SPAWN = registerMarker("extremejump_spawn", "extremejump", "spawn", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> EXTREMEJUMP_START = registerMarker("extremejump_start", "extremejump", "start", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> EXTREMEJUMP_FINISH = registerMarker("extremejump_finish", "extremejump", "finish", MapColor.GOLD);
    public static final DeferredHolder<Block, MarkerBlock> EXTREMEJUMP_QUIT = registerMarker("extremejump_quit", "extremejump", "quit", MapColor.COLOR_MAGENTA);
    /**
     * checkpoint appears only for ExtremeJump in this class, in light blue, a color otherwise used
     * for spectator spawns.
     */
    public static final DeferredHolder<Block, MarkerBlock> EXTREMEJUMP_CHECKPOINT = registerMarker("extremejump_checkpoint", "extremejump", "checkpoint", MapColor.COLOR_LIGHT_BLUE);

    // Connect4
    public static final DeferredHolder<Block, MarkerBlock> CONNECT4_CORE = registerMarker("connect4_core", "connect4", "core", MapColor.COLOR_PURPLE);
    /**
     * Connect4 declares only core and the two points here; its join, victory, quit and spawn
     * markers are declared further down. Field position does not affect the id, so the split
     * changes nothing about registry names.
     */
    public static final DeferredHolder<Block, MarkerBlock> CONNECT4_POINT_A = registerMarker("connect4_point_a", "connect4", "point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> CONNECT4_POINT_B = registerMarker("connect4_point_b", "connect4", "point_b", MapColor.COLOR_RED);

    // Thimble
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_CORE = registerMarker("thimble_core", "thimble", "core", MapColor.COLOR_CYAN);
    /**
     * Thimble repeats the green/red point pair; its join marker below is blue, matching the join
     * markers of Black Hole, Skywars, Connect4 and Build Battle.
     */
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_POINT_A = registerMarker("thimble_point_a", "thimble", "point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_POINT_B = registerMarker("thimble_point_b", "thimble", "point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_JOIN = registerMarker("thimble_join", "thimble", "join", MapColor.COLOR_BLUE);
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_QUIT = registerMarker("thimble_quit", "thimble", "quit", MapColor.COLOR_MAGENTA);
    /**
     * Thimble start levels run green, yellow, red for levels 1 to 3; the level number lives only
     * in the role string, as start_level_1 and so on.
     */
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_START_LEVEL_1 = registerMarker("thimble_start_level_1", "thimble", "start_level_1", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_START_LEVEL_2 = registerMarker("thimble_start_level_2", "thimble", "start_level_2", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_START_LEVEL_3 = registerMarker("thimble_start_level_3", "thimble", "start_level_3", MapColor.COLOR_RED);
    // Thimble spawns per niveau
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_SPAWN_LEVEL_1   = registerMarker("thimble_spawn_level_1",   "thimble", "spawn_level_1",   MapColor.COLOR_GREEN);
    /**
     * Each spawn level reuses the color of the start level with the same number, so start_level_2
     * and spawn_level_2 are both yellow.
     */
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_SPAWN_LEVEL_2   = registerMarker("thimble_spawn_level_2",   "thimble", "spawn_level_2",   MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_SPAWN_LEVEL_3   = registerMarker("thimble_spawn_level_3",   "thimble", "spawn_level_3",   MapColor.COLOR_RED);
    /**
     * The spectator spawn is a separate role from the level spawns and is light blue, as in Black
     * Hole, Skywars and Build Battle.
     */
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_SPECTATOR_SPAWN = registerMarker("thimble_spectator_spawn", "thimble", "spectator_spawn", MapColor.COLOR_LIGHT_BLUE);

    // BlackHole
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_CORE = registerMarker("blackhole_core", "blackhole", "core", MapColor.COLOR_BLACK);
    /**
     * Black Hole has both a plain "spawn" role here and numbered spawn_1 to spawn_4 further down;
     * these are distinct role strings and distinct blocks.
     */
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_POINT_A = registerMarker("blackhole_point_a", "blackhole", "point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_POINT_B = registerMarker("blackhole_point_b", "blackhole", "point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_JOIN = registerMarker("blackhole_join", "blackhole", "join", MapColor.COLOR_BLUE);
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_START = registerMarker("blackhole_start", "blackhole", "start", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_QUIT = registerMarker("blackhole_quit", "blackhole", "quit", MapColor.COLOR_MAGENTA);
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_SPAWN = registerMarker("blackhole_spawn", "blackhole", "spawn", MapColor.COLOR_ORANGE);
    /**
     * Light blue again marks the spectator spawn, separate from the orange player spawns.
     */
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_SPECTATOR_SPAWN = registerMarker("blackhole_spectator_spawn", "blackhole", "spectator_spawn", MapColor.COLOR_LIGHT_BLUE);

    // Archery
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_CORE = registerMarker("archery_core", "archery", "core", MapColor.COLOR_RED);
    /**
     * Archery has no join or start role of its own; instead it has four levels, each with a start,
     * spawn and target marker.
     */
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_POINT_A = registerMarker("archery_point_a", "archery", "point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_POINT_B = registerMarker("archery_point_b", "archery", "point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_QUIT = registerMarker("archery_quit", "archery", "quit", MapColor.COLOR_MAGENTA);
    /**
     * Archery uses four level colors, green, yellow, orange, red, whereas Thimble's three levels
     * go green, yellow, red, so level 3 is orange here but red there.
     */
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_START_LEVEL_1 = registerMarker("archery_start_level_1", "archery", "start_level_1", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_START_LEVEL_2 = registerMarker("archery_start_level_2", "archery", "start_level_2", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_START_LEVEL_3 = registerMarker("archery_start_level_3", "archery", "start_level_3", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_START_LEVEL_4 = registerMarker("archery_start_level_4", "archery", "start_level_4", MapColor.COLOR_RED);
    /**
     * spawn_level_N repeats the color of start_level_N, so level 4 is red for start, spawn and
     * target alike.
     */
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_SPAWN_LEVEL_1 = registerMarker("archery_spawn_level_1", "archery", "spawn_level_1", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_SPAWN_LEVEL_2 = registerMarker("archery_spawn_level_2", "archery", "spawn_level_2", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_SPAWN_LEVEL_3 = registerMarker("archery_spawn_level_3", "archery", "spawn_level_3", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_SPAWN_LEVEL_4 = registerMarker("archery_spawn_level_4", "archery", "spawn_level_4", MapColor.COLOR_RED);
    /**
     * Targets follow the same per-level colors. Adding a fifth level would take three new fields,
     * with ids archery_start_level_5, archery_spawn_level_5 and archery_target_level_5, to keep
     * the pattern.
     */
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_TARGET_LEVEL_1 = registerMarker("archery_target_level_1", "archery", "target_level_1", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_TARGET_LEVEL_2 = registerMarker("archery_target_level_2", "archery", "target_level_2", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_TARGET_LEVEL_3 = registerMarker("archery_target_level_3", "archery", "target_level_3", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_TARGET_LEVEL_4 = registerMarker("archery_target_level_4", "archery", "target_level_4", MapColor.COLOR_RED);

    // Skywars
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_CORE = registerMarker("skywars_core", "skywars", "core", MapColor.COLOR_PURPLE);
    /**
     * Skywars combines the usual core, point pair, join, start, quit and spectator roles with
     * eight numbered spawns.
     */
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_POINT_A = registerMarker("skywars_point_a", "skywars", "point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_POINT_B = registerMarker("skywars_point_b", "skywars", "point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_JOIN = registerMarker("skywars_join", "skywars", "join", MapColor.COLOR_BLUE);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_START = registerMarker("skywars_start", "skywars", "start", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_QUIT = registerMarker("skywars_quit", "skywars", "quit", MapColor.COLOR_MAGENTA);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_SPECTATOR_SPAWN = registerMarker("skywars_spectator_spawn", "skywars", "spectator_spawn", MapColor.COLOR_LIGHT_BLUE);
    /**
     * spawn_1 through spawn_8 are all orange, so in the world they are told apart only by their
     * role strings, not by color.
     */
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_SPAWN_1 = registerMarker("skywars_spawn_1", "skywars", "spawn_1", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_SPAWN_2 = registerMarker("skywars_spawn_2", "skywars", "spawn_2", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_SPAWN_3 = registerMarker("skywars_spawn_3", "skywars", "spawn_3", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_SPAWN_4 = registerMarker("skywars_spawn_4", "skywars", "spawn_4", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_SPAWN_5 = registerMarker("skywars_spawn_5", "skywars", "spawn_5", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_SPAWN_6 = registerMarker("skywars_spawn_6", "skywars", "spawn_6", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_SPAWN_7 = registerMarker("skywars_spawn_7", "skywars", "spawn_7", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_SPAWN_8 = registerMarker("skywars_spawn_8", "skywars", "spawn_8", MapColor.COLOR_ORANGE);

    // End spawns
    public static final DeferredHolder<Block, MarkerBlock> WALL_END_SPAWN = registerMarker("wall_end_spawn", "wall", "end_spawn", MapColor.COLOR_ORANGE);
    /**
     * End spawns are declared for six games here: Wall, ExtremeJump, Thimble, Black Hole, Archery
     * and Skywars. Lobby, Connect4 and Build Battle have no end_spawn marker in this class. All
     * are orange, like the ordinary spawns, and differ from them only by role.
     */
    public static final DeferredHolder<Block, MarkerBlock> EXTREMEJUMP_END_SPAWN = registerMarker("extremejump_end_spawn", "extremejump", "end_spawn", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> THIMBLE_END_SPAWN = registerMarker("thimble_end_spawn", "thimble", "end_spawn", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_END_SPAWN = registerMarker("blackhole_end_spawn", "blackhole", "end_spawn", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> ARCHERY_END_SPAWN = registerMarker("archery_end_spawn", "archery", "end_spawn", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> SKYWARS_END_SPAWN = registerMarker("skywars_end_spawn", "skywars", "end_spawn", MapColor.COLOR_ORANGE);

    // Black Hole supp spawn
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_SPAWN_1 = registerMarker("blackhole_spawn_1", "blackhole", "spawn_1", MapColor.COLOR_ORANGE);
    /**
     * The numbered Black Hole spawns continue from spawn_1 above; spawn_4 is the highest number
     * declared.
     */
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_SPAWN_2 = registerMarker("blackhole_spawn_2", "blackhole", "spawn_2", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_SPAWN_3 = registerMarker("blackhole_spawn_3", "blackhole", "spawn_3", MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> BLACKHOLE_SPAWN_4 = registerMarker("blackhole_spawn_4", "blackhole", "spawn_4", MapColor.COLOR_ORANGE);

    // Connect4 markers (join, victory, quit, spawn)
    public static final DeferredHolder<Block, MarkerBlock> CONNECT4_JOIN    = registerMarker("connect4_join",    "connect4", "join",    MapColor.COLOR_BLUE);
    /**
     * Connect4 victory is yellow, whereas Build Battle's victory marker is gold; both use the role
     * string "victory".
     */
    public static final DeferredHolder<Block, MarkerBlock> CONNECT4_VICTORY = registerMarker("connect4_victory", "connect4", "victory", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> CONNECT4_QUIT    = registerMarker("connect4_quit",    "connect4", "quit",    MapColor.COLOR_MAGENTA);
    /**
     * This is Connect4's plain spawn role, orange like the other games' spawn markers.
     */
    public static final DeferredHolder<Block, MarkerBlock> CONNECT4_SPAWN   = registerMarker("connect4_spawn",   "connect4", "spawn",   MapColor.COLOR_ORANGE);

    // Build Battle
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_CORE              = registerMarker("buildbattle_core",              "buildbattle", "core",              MapColor.COLOR_PURPLE);
    /**
     * Build Battle repeats the core, point pair, join and start roles seen in other games.
     */
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_POINT_A           = registerMarker("buildbattle_point_a",           "buildbattle", "point_a",           MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_POINT_B           = registerMarker("buildbattle_point_b",           "buildbattle", "point_b",           MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_JOIN              = registerMarker("buildbattle_join",              "buildbattle", "join",              MapColor.COLOR_BLUE);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_START             = registerMarker("buildbattle_start",             "buildbattle", "start",             MapColor.COLOR_GREEN);
    /**
     * Build Battle's exit role is the string "leave", not "quit", so anything matching roles by
     * text has to use "leave" for this game. It is still magenta like the quit markers.
     */
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_LEAVE             = registerMarker("buildbattle_leave",             "buildbattle", "leave",             MapColor.COLOR_MAGENTA);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_SPAWN             = registerMarker("buildbattle_spawn",             "buildbattle", "spawn",             MapColor.COLOR_ORANGE);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_SPECTATOR_SPAWN   = registerMarker("buildbattle_spectator_spawn",  "buildbattle", "spectator_spawn",   MapColor.COLOR_LIGHT_BLUE);
    /**
     * The victory marker here is gold, the color Wall and ExtremeJump use for finish.
     */
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_VICTORY           = registerMarker("buildbattle_victory",           "buildbattle", "victory",           MapColor.GOLD);
    /**
     * Plots 1 to 8 are all yellow, so the plot number exists only in the role and id strings, for
     * example plot_3 and buildbattle_plot_3.
     */
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_1 = registerMarker("buildbattle_plot_1", "buildbattle", "plot_1", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_2 = registerMarker("buildbattle_plot_2", "buildbattle", "plot_2", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_3 = registerMarker("buildbattle_plot_3", "buildbattle", "plot_3", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_4 = registerMarker("buildbattle_plot_4", "buildbattle", "plot_4", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_5 = registerMarker("buildbattle_plot_5", "buildbattle", "plot_5", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_6 = registerMarker("buildbattle_plot_6", "buildbattle", "plot_6", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_7 = registerMarker("buildbattle_plot_7", "buildbattle", "plot_7", MapColor.COLOR_YELLOW);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_8 = registerMarker("buildbattle_plot_8", "buildbattle", "plot_8", MapColor.COLOR_YELLOW);
    /**
     * Each plot has its own point pair, with role plot_N_point_a in green and plot_N_point_b in
     * red, matching the colors of the game-wide point_a and point_b markers.
     */
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_1_POINT_A = registerMarker("buildbattle_plot_1_point_a", "buildbattle", "plot_1_point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_1_POINT_B = registerMarker("buildbattle_plot_1_point_b", "buildbattle", "plot_1_point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_2_POINT_A = registerMarker("buildbattle_plot_2_point_a", "buildbattle", "plot_2_point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_2_POINT_B = registerMarker("buildbattle_plot_2_point_b", "buildbattle", "plot_2_point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_3_POINT_A = registerMarker("buildbattle_plot_3_point_a", "buildbattle", "plot_3_point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_3_POINT_B = registerMarker("buildbattle_plot_3_point_b", "buildbattle", "plot_3_point_b", MapColor.COLOR_RED);
    /**
     * The id still follows game plus role: "buildbattle" and "plot_4_point_a" give
     * buildbattle_plot_4_point_a.
     */
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_4_POINT_A = registerMarker("buildbattle_plot_4_point_a", "buildbattle", "plot_4_point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_4_POINT_B = registerMarker("buildbattle_plot_4_point_b", "buildbattle", "plot_4_point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_5_POINT_A = registerMarker("buildbattle_plot_5_point_a", "buildbattle", "plot_5_point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_5_POINT_B = registerMarker("buildbattle_plot_5_point_b", "buildbattle", "plot_5_point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_6_POINT_A = registerMarker("buildbattle_plot_6_point_a", "buildbattle", "plot_6_point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_6_POINT_B = registerMarker("buildbattle_plot_6_point_b", "buildbattle", "plot_6_point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_7_POINT_A = registerMarker("buildbattle_plot_7_point_a", "buildbattle", "plot_7_point_a", MapColor.COLOR_GREEN);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_7_POINT_B = registerMarker("buildbattle_plot_7_point_b", "buildbattle", "plot_7_point_b", MapColor.COLOR_RED);
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_8_POINT_A = registerMarker("buildbattle_plot_8_point_a", "buildbattle", "plot_8_point_a", MapColor.COLOR_GREEN);
    /**
     * Plot 8's point_b closes the per-plot pairs; every plot from 1 to 8 has both an A and a B
     * marker declared.
     */
    public static final DeferredHolder<Block, MarkerBlock> BUILDBATTLE_PLOT_8_POINT_B = registerMarker("buildbattle_plot_8_point_b", "buildbattle", "plot_8_point_b", MapColor.COLOR_RED);
}
