/*
 * Registers the mod's single creative tab, "evominigames_tab", titled by a translation key and
 * using the logo item as its icon. The tab lists the logo and then every marker block by game:
 * lobby, wall, extreme jump, connect 4, thimble, black hole, archery, skywars and build battle.
 * All games' end spawns follow, then late additions for some games. The order of the accept calls
 * is the order in which entries appear in the tab.
 */
package fr.lorrilor.evominigames.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EMGCreativeTabs {
    /**
     * Deferred register for tabs under the "evominigames" namespace. It must be registered on the
     * mod event bus before EVOMINIGAMES_TAB can be resolved.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "evominigames");

    /**
     * The icon and displayItems lambdas run only when the game builds the tab. By then the
     * EMGItems and EMGBlocks holders have been filled, so their get() calls are safe there but not
     * at class load.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> EVOMINIGAMES_TAB =
            TABS.register("evominigames_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.evominigames"))
                    .icon(() -> new ItemStack((ItemLike) EMGItems.LOGO_ICON.get()))
                    .displayItems((parameters, output) -> {
                        // The logo item comes first, ahead of all blocks. It is cast to ItemLike
                        // because accept takes anything that can resolve to an item.
                        output.accept((ItemLike) EMGItems.LOGO_ICON.get());

                        // The lobby group has two markers, the lobby core and the lobby spawn
                        // point players are sent to.
                        output.accept((ItemLike) EMGBlocks.LOBBY_CORE.get());
                        output.accept((ItemLike) EMGBlocks.LOBBY_SPAWN.get());

                        // Seven wall markers: the arena core, the two corner points, the spawn,
                        // and the start, finish and quit blocks. WallGameManager reacts to the
                        // last three by their role strings.
                        output.accept((ItemLike) EMGBlocks.WALL_CORE.get());
                        output.accept((ItemLike) EMGBlocks.WALL_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.WALL_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.WALL_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.WALL_START.get());
                        output.accept((ItemLike) EMGBlocks.WALL_FINISH.get());
                        output.accept((ItemLike) EMGBlocks.WALL_QUIT.get());

                        // Extreme jump has eight markers here: the same seven roles as wall plus a
                        // checkpoint block.
                        output.accept((ItemLike) EMGBlocks.EXTREMEJUMP_CORE.get());
                        output.accept((ItemLike) EMGBlocks.EXTREMEJUMP_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.EXTREMEJUMP_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.EXTREMEJUMP_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.EXTREMEJUMP_START.get());
                        output.accept((ItemLike) EMGBlocks.EXTREMEJUMP_FINISH.get());
                        output.accept((ItemLike) EMGBlocks.EXTREMEJUMP_QUIT.get());
                        output.accept((ItemLike) EMGBlocks.EXTREMEJUMP_CHECKPOINT.get());

                        // Only connect 4's core and corner points are listed here; its join,
                        // victory, quit and spawn markers come later in the tab.
                        output.accept((ItemLike) EMGBlocks.CONNECT4_CORE.get());
                        output.accept((ItemLike) EMGBlocks.CONNECT4_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.CONNECT4_POINT_B.get());

                        // Thimble has twelve markers: core, corners, join, quit, one start and one
                        // spawn per level 1 to 3, and a spectator spawn.
                        output.accept((ItemLike) EMGBlocks.THIMBLE_CORE.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_JOIN.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_QUIT.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_START_LEVEL_1.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_START_LEVEL_2.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_START_LEVEL_3.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_SPAWN_LEVEL_1.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_SPAWN_LEVEL_2.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_SPAWN_LEVEL_3.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_SPECTATOR_SPAWN.get());

                        // The first eight black hole markers: core, corners, join, start, quit, a
                        // general spawn and a spectator spawn. Its four numbered spawns are added
                        // further down.
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_CORE.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_JOIN.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_START.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_QUIT.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_SPECTATOR_SPAWN.get());

                        // Archery has sixteen markers: core, corners, quit, and a start, spawn and
                        // target block for each of levels 1 to 4, listed by kind rather than by
                        // level.
                        output.accept((ItemLike) EMGBlocks.ARCHERY_CORE.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_QUIT.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_START_LEVEL_1.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_START_LEVEL_2.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_START_LEVEL_3.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_START_LEVEL_4.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_SPAWN_LEVEL_1.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_SPAWN_LEVEL_2.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_SPAWN_LEVEL_3.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_SPAWN_LEVEL_4.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_TARGET_LEVEL_1.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_TARGET_LEVEL_2.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_TARGET_LEVEL_3.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_TARGET_LEVEL_4.get());

                        // Skywars has fifteen markers: core, corners, join, start, quit, spectator
                        // spawn and eight numbered spawns.
                        output.accept((ItemLike) EMGBlocks.SKYWARS_CORE.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_JOIN.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_START.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_QUIT.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_SPECTATOR_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_SPAWN_1.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_SPAWN_2.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_SPAWN_3.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_SPAWN_4.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_SPAWN_5.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_SPAWN_6.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_SPAWN_7.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_SPAWN_8.get());

                        // One end-spawn marker each for six games, grouped together instead of
                        // inside each game's block above. Connect 4 and build battle have none in
                        // this group.
                        output.accept((ItemLike) EMGBlocks.WALL_END_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.EXTREMEJUMP_END_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.THIMBLE_END_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_END_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.ARCHERY_END_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.SKYWARS_END_SPAWN.get());

                        // Four numbered black hole spawns, listed apart from the rest of black
                        // hole's markers higher up.
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_SPAWN_1.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_SPAWN_2.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_SPAWN_3.get());
                        output.accept((ItemLike) EMGBlocks.BLACKHOLE_SPAWN_4.get());

                        // The remaining four connect 4 markers: join, victory, quit and spawn.
                        output.accept((ItemLike) EMGBlocks.CONNECT4_JOIN.get());
                        output.accept((ItemLike) EMGBlocks.CONNECT4_VICTORY.get());
                        output.accept((ItemLike) EMGBlocks.CONNECT4_QUIT.get());
                        output.accept((ItemLike) EMGBlocks.CONNECT4_SPAWN.get());

                        // Build battle has seventeen markers here: core, corners, join, start,
                        // leave, spawn, spectator spawn, victory and plots 1 to 8. Its leave block
                        // takes the place of the quit block that other games use.
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_CORE.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_JOIN.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_START.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_LEAVE.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_SPECTATOR_SPAWN.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_VICTORY.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_1.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_2.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_3.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_4.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_5.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_6.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_7.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_8.get());

                        // Two corner markers for each of the eight plots, sixteen in all, listed
                        // in plot order with the A corner before the B corner.
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_1_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_1_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_2_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_2_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_3_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_3_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_4_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_4_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_5_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_5_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_6_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_6_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_7_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_7_POINT_B.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_8_POINT_A.get());
                        output.accept((ItemLike) EMGBlocks.BUILDBATTLE_PLOT_8_POINT_B.get());
                    })
                    .build());
}
