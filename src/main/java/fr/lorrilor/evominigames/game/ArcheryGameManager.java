/*
 * Runs an archery minigame on the server from two event handlers. Right-clicking an archery marker
 * block either quits or starts a level. Starting finds the nearest saved archery arena among JSON
 * files in the server config folder, gives a bow and arrows, and teleports the player to that
 * level's spawn marker. A started run is kept in a static map keyed by player UUID, and arrow
 * impacts are only checked while the shooter has an entry there. An arrow that lands near the face
 * centre of the current level's target marker ends the run, removes bows and arrows, and hands the
 * player to GameTeleports.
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
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ArcheryGameManager {
    private static final Gson GSON = new Gson();
    /**
     * Holds at most one run per player: start overwrites any earlier entry for the same UUID, and
     * win and quit remove it. The arrow handler treats a missing entry as not playing.
     */
    private static final Map<UUID, ActiveRun> ACTIVE = new HashMap<>();
    /**
     * Maximum distance, in block units, from the middle of the struck face for a hit to count. A
     * face is 1 by 1, so this circle spans 0.46 of its width.
     */
    private static final double CENTER_RADIUS = 0.23;

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the server-side copy of the event goes on, so the run map and inventory are changed
        // by the server alone.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos clickedPos = event.getPos();
        BlockState state = event.getLevel().getBlockState(clickedPos);
        var block = state.getBlock();

        if (!(block instanceof MarkerBlock marker)) {
            return;
        }

        if (!"archery".equals(marker.getGame())) {
            return;
        }

        String role = marker.getRole();

        if (role.startsWith("start_level_")) {
            // Cancelling with SUCCESS stops the block's normal interaction for this click.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);

            // Only the ending decides the level: _1, _2 and _3 map to 1 to 3, and any other role
            // falls to 4. For example, start_level_12 does not end with _2 and gives level 4.
            int level = role.endsWith("_1") ? 1
                    : role.endsWith("_2") ? 2
                    : role.endsWith("_3") ? 3
                    : 4;

            start(player, clickedPos, level);
            return;
        }

        if ("quit".equals(role)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);

            quit(player);
        }
    }

    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) {
            return;
        }

        // Arrows with no owner, or owned by anything but a server player, are never scored.
        if (!(arrow.getOwner() instanceof ServerPlayer player)) {
            return;
        }

        ActiveRun run = ACTIVE.get(player.getUUID());

        if (run == null) {
            return;
        }

        HitResult hit = event.getRayTraceResult();

        // Entity hits return silently, as do blocks that are not archery markers.
        if (!(hit instanceof BlockHitResult blockHit)) {
            return;
        }

        BlockPos hitPos = blockHit.getBlockPos();
        var state = player.serverLevel().getBlockState(hitPos);
        var block = state.getBlock();

        if (!(block instanceof MarkerBlock marker)) {
            return;
        }

        if (!"archery".equals(marker.getGame())) {
            return;
        }

        // A run only accepts the target of its own level. Hitting the level 2 target during a
        // level 1 run neither wins nor prints the miss message.
        String wantedRole = "target_level_" + run.level;

        if (!wantedRole.equals(marker.getRole())) {
            return;
        }

        if (isCenterHit(blockHit)) {
            win(player, arrow);
            return;
        }

        // Reached only for the correct target with an off-centre hit.
        player.sendSystemMessage(Component.literal("§cRaté ! Il faut toucher le milieu de la cible."));
    }

    private static boolean isCenterHit(BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        Vec3 loc = hit.getLocation();

        // Subtracting the block corner gives the hit point inside the block, each coordinate
        // between 0 and 1.
        double x = loc.x - pos.getX();
        double y = loc.y - pos.getY();
        double z = loc.z - pos.getZ();

        // The face's own axis is constant across the face, so the other two coordinates place the
        // point on it. On an X face at y 0.6 and z 0.7, the distance to (0.5, 0.5) is sqrt(0.01 +
        // 0.04) ≈ 0.224, within 0.23, so it counts as a centre hit.
        return switch (hit.getDirection().getAxis()) {
            case X -> distance2D(y, z, 0.5, 0.5) <= CENTER_RADIUS;
            case Y -> distance2D(x, z, 0.5, 0.5) <= CENTER_RADIUS;
            case Z -> distance2D(x, y, 0.5, 0.5) <= CENTER_RADIUS;
        };
    }

    private static double distance2D(double a, double b, double ca, double cb) {
        double da = a - ca;
        double db = b - cb;
        return Math.sqrt(da * da + db * db);
    }

    private static void start(ServerPlayer player, BlockPos clickedPos, int level) {
        // The clicked start marker is the origin, so when several archery arenas are saved, the
        // one whose core is closest to that marker is used.
        SavedArena arena = findNearestArena(player, clickedPos);

        if (arena == null) {
            player.sendSystemMessage(Component.literal("§cAucune arène Tir à l'arc sauvegardée."));
            player.sendSystemMessage(Component.literal("§7Fais d'abord: /emg save archery_01"));
            return;
        }

        // Both markers must exist in the saved arena. If either is missing, the method returns
        // before any kit is given or run is registered.
        BlockPos spawn = firstMarker(arena, "spawn_level_" + level);
        BlockPos target = firstMarker(arena, "target_level_" + level);

        if (spawn == null) {
            player.sendSystemMessage(Component.literal("§cIl manque Spawn Niveau " + level + " - Tir à l'arc."));
            return;
        }

        if (target == null) {
            player.sendSystemMessage(Component.literal("§cIl manque Cible Niveau " + level + " - Tir à l'arc."));
            return;
        }

        // Removing first stops bows and arrow stacks from piling up when a player starts again.
        removeArcheryKit(player);
        giveArcheryKit(player);

        // Replaces any run already in progress, so restarting at another level simply switches
        // which target role counts.
        ACTIVE.put(player.getUUID(), new ActiveRun(
                arena.name,
                level,
                target
        ));

        teleportTo(player, spawn);

        player.sendSystemMessage(Component.literal("§aTir à l'arc lancé - Niveau " + level + " !"));
        player.sendSystemMessage(Component.literal("§eArc + flèches donnés. Il faut toucher le milieu exact de la cible."));
    }

    private static void giveArcheryKit(ServerPlayer player) {
        player.getInventory().add(new ItemStack(Items.BOW, 1));
        player.getInventory().add(new ItemStack(Items.ARROW, 64));
    }

    // Clears every bow and arrow from the inventory, crafting slots included.
    private static void removeArcheryKit(ServerPlayer player) {
        player.getInventory().clearOrCountMatchingItems(
                stack -> stack.is(Items.BOW) || stack.is(Items.ARROW),
                Integer.MAX_VALUE,
                player.inventoryMenu.getCraftSlots()
        );
    }

    private static void win(ServerPlayer player, AbstractArrow arrow) {
        // Removing the entry first means a later arrow from the same player finds no run and is
        // ignored by the impact handler.
        ActiveRun run = ACTIVE.remove(player.getUUID());

        if (run == null) {
            return;
        }

        // The winning arrow is taken out of the world before the kit is cleared.
        arrow.discard();
        removeArcheryKit(player);

        player.sendSystemMessage(Component.literal(
                "§6Bravo ! Tu as touché le milieu et réussi le Tir à l'arc niveau "
                        + run.level
                        + " !"
        ));

        GameTeleports.toEndSpawnOrLobby(player, run.arenaName);
    }

    private static void quit(ServerPlayer player) {
        // Works even with no active run: bows and arrows are still removed, and GameTeleports gets
        // a null arena name.
        ActiveRun run = ACTIVE.remove(player.getUUID());

        removeArcheryKit(player);

        player.sendSystemMessage(Component.literal("§cTu as quitté le Tir à l'arc."));

        GameTeleports.toEndSpawnOrLobby(player, run != null ? run.arenaName : null);
    }

    private static void teleportToLobby(ServerPlayer player) {
        // With no file, no spawn entry or an unparsable position, the player gets a setup hint
        // instead of a teleport.
        BlockPos lobby = readLobby(player);

        if (lobby == null) {
            player.sendSystemMessage(Component.literal("§cLobby non configuré. Pose Spawn - Lobby puis fais /emg save lobby."));
            return;
        }

        teleportTo(player, lobby);
    }

    private static BlockPos readLobby(ServerPlayer player) {
        try {
            Path file = player.getServer()
                    .getServerDirectory()
                    .resolve("config")
                    .resolve("evominigames")
                    .resolve("lobby.json");

            // A missing file returns null without a message. Read or parse errors reach the catch
            // and are reported to the player.
            if (!Files.exists(file)) {
                return null;
            }

            try (Reader reader = Files.newBufferedReader(file)) {
                LobbyData data = GSON.fromJson(reader, LobbyData.class);

                // Gson gives null for an empty file, and spawn stays null when the key is absent.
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
     * Loads each .json file in the arenas folder and keeps the archery arena whose core is nearest
     * to the origin, compared by squared block distance. On a tie, the strict less-than keeps the
     * file listed first.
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
                    // A file that fails to open or parse is skipped by the empty catch, so one bad
                    // file does not hide the others.
                    try (Reader reader = Files.newBufferedReader(file)) {
                        SavedArena arena = GSON.fromJson(reader, SavedArena.class);

                        if (arena == null || !"archery".equals(arena.game)) {
                            continue;
                        }

                        BlockPos core = parsePos(arena.core);

                        if (core == null) {
                            continue;
                        }

                        // Squared distance keeps the same ordering as true distance without a
                        // square root.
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
            // Only a failure to list the folder itself lands here and is reported.
            player.sendSystemMessage(Component.literal("§cErreur lecture arènes Tir à l'arc: " + e.getMessage()));
            return null;
        }
    }

    private static BlockPos firstMarker(SavedArena arena, String role) {
        // Markers map each role to a list of x,y,z strings. Only the first entry of a role is
        // used.
        if (arena.markers == null) {
            return null;
        }

        List<String> list = arena.markers.get(role);

        if (list == null || list.isEmpty()) {
            return null;
        }

        return parsePos(list.get(0));
    }

    private static BlockPos parsePos(String text) {
        try {
            // Expects x,y,z with optional spaces, so "10, 64,-3" gives (10, 64, -3). A wrong part
            // count, a non-integer part or null text all return null through the catch.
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

    private static void teleportTo(ServerPlayer player, BlockPos pos) {
        // Adding 0.5 on X and Z centres the player on the block, and 1 on Y stands them on top of
        // it.
        player.teleportTo(
                pos.getX() + 0.5,
                pos.getY() + 1.0,
                pos.getZ() + 0.5
        );
    }

    /**
     * level selects which target_level_ role the arrow handler accepts, and arenaName is passed to
     * GameTeleports when the run ends.
     */
    private static class ActiveRun {
        final String arenaName;
        final int level;
        final BlockPos target;

        ActiveRun(String arenaName, int level, BlockPos target) {
            this.arenaName = arenaName;
            this.level = level;
            this.target = target;
        }
    }

    /**
     * Gson fills these fields from an arena file by matching names. Positions are stored as x,y,z
     * strings that parsePos reads.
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
     * Shape of lobby.json. Only spawn is read, through parsePos.
     */
    private static class LobbyData {
        String dimension;
        String spawn;
    }
}
