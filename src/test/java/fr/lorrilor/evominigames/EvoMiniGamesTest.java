/*
 * Checks what loading the mod leaves in the game through the shared test server: marker blocks,
 * each with a block item under the same id, a logo item and a single creative tab that lists them
 * all with translated names. It also checks that a click on a marker reports its game, role and
 * position, and that the info command answers only operators. The server starts once and is
 * shared, so each test uses its own player names and coordinates.
 */
package fr.lorrilor.evominigames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evominigames.registry.EMGBlocks;
import fr.lorrilor.evominigames.registry.MarkerBlock;

import java.util.HashSet;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class EvoMiniGamesTest {

    @Test
    void loadingFillsTheRegistriesWithTheMarkersTheirItemsTheLogoAndTheTab() {
        // Only the one-time start is wanted here, because loading fills the registries and the
        // returned server is not needed.
        TestServer.server();
        // Markers are picked out by type rather than by namespace, so the namespace check below
        // can catch a MarkerBlock registered under another id.
        List<Block> markers = Registries.BLOCK.values().stream().filter(b -> b instanceof MarkerBlock).toList();
        // The tab test expects the same 118, so adding or removing a marker means changing both
        // counts.
        assertEquals(118, markers.size());
        for (Block marker : markers) {
            String id = Registries.BLOCK.getKey(marker);
            assertTrue(id.startsWith("evominigames:"), id);
            // assertInstanceOf returns the cast item, so one line checks that an item exists under
            // the block's id and that it places this very marker instance.
            assertSame(marker, assertInstanceOf(BlockItem.class, Registries.ITEM.get(id)).getBlock());
        }
        assertSame(EMGBlocks.WALL_START.get(), Registries.BLOCK.get("evominigames:wall_start"));
        assertEquals("item.evominigames.logo_icon", Registries.ITEM.get("evominigames:logo_icon").getDescriptionId());
        // This counts every tab in the registry, so it holds only while no other tab is registered
        // in the run.
        assertEquals(1, Registries.CREATIVE_MODE_TAB.values().size());
    }

    @Test
    void theTabListsTheLogoThenEachMarkerOnceWithItsNameAndTooltip() {
        List<String> tab = TestServer.run("tab");
        assertEquals("tab evominigames:evominigames_tab: EvoMiniGames (icon evominigames:logo_icon)", tab.get(0));
        assertEquals("  evominigames:logo_icon | EvoMiniGames", tab.get(1));
        // Entry 0 is the tab header and entry 1 the logo, so the markers start at index 2.
        List<String> markers = tab.subList(2, tab.size());
        assertEquals(118, markers.size());
        // Finding 118 again after dropping duplicates in a HashSet proves that no marker is listed
        // twice.
        assertEquals(118, new HashSet<>(markers).size());
        for (String entry : markers) {
            assertTrue(entry.endsWith(" | Marqueur de mini-jeu EvoMiniGames"), entry);
            // A raw translation key in an entry would mean its name was never translated.
            assertTrue(!entry.contains("block.evominigames."), entry);
        }
        assertTrue(markers.contains("  evominigames:lobby_spawn | Spawn - Lobby | Marqueur de mini-jeu EvoMiniGames"));
        assertTrue(markers.contains("  evominigames:archery_target_level_1 | Cible Niveau 1 - Tir à l'arc | Marqueur de mini-jeu EvoMiniGames"));
    }

    @Test
    void aClickOnAMarkerThatNoGameTakesGivesItsGameRoleAndPosition() {
        List<String> out = TestServer.run("join clicker",
                "setblock 50 64 50 evominigames:lobby_core",
                "setblock 52 64 50 evominigames:skywars_core",
                "setblock 54 64 50 minecraft:red_wool",
                "click clicker 50 64 50", "click clicker 52 64 50", "click clicker 54 64 50",
                "leave clicker");
        // lobby_core is reported as game "lobby" and role "core"; the red wool click and the leave
        // print nothing, so only two lines come out.
        assertEquals(List.of("[clicker] [EvoMiniGames] lobby / core : 50, 64, 50",
                "[clicker] [EvoMiniGames] skywars / core : 52, 64, 50"), out);
    }

    @Test
    void infoAnswersAnOperatorOnlyAndFailsFromTheConsole() {
        // The trailing "op" on join makes infoop an operator, while infoguest stays a plain
        // player.
        List<String> out = TestServer.run("join infoop op", "join infoguest",
                "cmd infoop emg info", "cmd infoguest emg info", "console emg info",
                "leave infoop", "leave infoguest");
        // The operator gets the version line and the two setup hints, the guest is told the
        // command is unknown, and the console is told a player is needed.
        assertEquals(List.of("[infoop] EvoMiniGames CLEAN 0.4.0",
                "[infoop] Lobby: pose Lobby Spawn, puis /emg save lobby",
                "[infoop] Arène: pose Core + Point A + Point B du même jeu, puis /emg save <nom>",
                "[infoguest] Commande inconnue ou incomplète : emg info",
                "[console] Un joueur est requis pour exécuter cette commande ici"), out);
    }
}
