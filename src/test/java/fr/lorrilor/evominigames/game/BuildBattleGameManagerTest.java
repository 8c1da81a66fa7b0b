/*
 * Runs Build Battle games through the shared test server and checks how buildbattle.json is
 * loaded. A start gives each queued player a plot, taken from its corner markers or from a 16 by
 * 16 square around the plot marker. It also puts players in survival mode with flight, empties
 * their inventories, fills the chest and shows a themed countdown on a bar. After the build phase
 * each plot in turn gets a timed vote, using items 1 to 5 as ballots; then the winners are named
 * and blocks, chests, inventories, game modes and flight are put back. Other tests cover the plot
 * rules, the player limits and the clamping of configured times and themes.
 */
package fr.lorrilor.evominigames.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import fr.lorrilor.evominigames.TestServer;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

class BuildBattleGameManagerTest {

    /**
     * A build battle arena at x, bounds x to x + 30, z -10 to 10: join at +2, start at +4, leave at
     * +6, spawn at +8; plot 1 runs from (+2, 64, -8) to (+12, 83, -2) around its marker at (+7, 64,
     * -5), with a double chest at (+4, 65, -6) and (+5, 65, -6); plot 2 has no corners, so it is
     * the 16 by 16 square from (+14, 64, -4) to (+29, 83, 11) around its marker at (+22, 64, 4).
     * Build time 30 s and vote time 5 s, theme Dragon.
     */
    private static void arena(String player, String name, int x) throws Exception {
        // Offsets are from the core at (x, 64, 0); plot 1 gets corner markers and plot 2 does not.
        TestServer.saveArena(player, name, "buildbattle", x, 0, "join 2 0 0", "start 4 0 0", "leave 6 0 0", "spawn 8 0 0",
                "plot_1 7 0 -5", "plot_1_point_a 2 0 -8", "plot_1_point_b 12 0 -2", "plot_2 22 0 4");
        // Two adjacent chests form the double chest that a game fills and that the reset empties.
        TestServer.run("setblock " + (x + 4) + " 65 -6 minecraft:chest", "setblock " + (x + 5) + " 65 -6 minecraft:chest");
        // The config is written before any game starts, so games use 30 s to build and 5 s to
        // vote, with the one theme.
        Files.writeString(TestServer.config("buildbattle.json"), "{\"buildTimeSeconds\":30,\"voteTimeSeconds\":5,\"themes\":[\"Dragon\"]}");
    }

    @Test
    void aGameBuildsVotesNamesTheWinnerAndPutsEverythingBack() throws Exception {
        // bba's diamonds show later that the inventory taken at the start comes back at the end.
        TestServer.run("join bba op", "join bbb", "give bba minecraft:diamond 2");
        arena("bba", "buildbattle_run", 10000);
        TestServer.run("click bba 10002 64 0", "click bbb 10002 64 0");
        List<String> out = TestServer.run("click bba 10004 64 0");
        assertEquals(List.of("[bba] BUILD BATTLE — Thème : Dragon", "[bbb] BUILD BATTLE — Thème : Dragon",
                "[bba] Vous avez 00:30. Le vol est activé, restez dans votre parcelle !",
                "[bbb] Vous avez 00:30. Le vol est activé, restez dans votre parcelle !",
                "[bba bar] Construction — 00:30 — Thème : Dragon", "[bbb bar] Construction — 00:30 — Thème : Dragon"), out);
        // The first half of the double chest lists its header and all 27 slots, so it is full.
        assertEquals(28, TestServer.run("chest 10004 65 -6").size());
        // Index 21 is slot 20 of the second half, because index 0 is the header.
        assertEquals("  20: minecraft:black_wool x64", TestServer.run("chest 10005 65 -6").get(21));
        assertEquals(List.of("inv bba:"), TestServer.run("inv bba"));
        // bba starts on the plot 1 marker at (+7, 64, -5), in survival mode with flight.
        assertTrue(TestServer.where("bba").startsWith("bba at 10007.50, 65.00, -4.50, survival, health 20.0/20.0, may fly true"));
        assertTrue(TestServer.where("bbb").startsWith("bbb at 10022.50, 65.00, 4.50"));

        // Nineteen ticks leave the bar at 00:30, and the twentieth makes it 00:29, so the bar
        // moves once per 20 ticks.
        assertEquals(List.of(), TestServer.run("place bba 10006 66 -5 minecraft:red_wool", "tick 19"));
        assertEquals(List.of("[bba bar] Construction — 00:29 — Thème : Dragon", "[bbb bar] Construction — 00:29 — Thème : Dragon"),
                TestServer.run("tick"));

        // 20 + 580 ticks make the full 600 of a 30 s build, so voting on bba's plot begins.
        out = TestServer.run("tick 580");
        assertEquals("[bba] Construction de bba — vous pouvez entrer librement dans la parcelle et voter avec les objets 1 à 5. (5 s)",
                out.get(out.size() - 4));
        assertTrue(TestServer.where("bba").contains("may fly false"));
        // Index 5 is slot 4 because of the header line; that slot holds the ballot worth 5.
        assertEquals("  4: minecraft:diamond x1 \"5 - Excellent\"", TestServer.run("inv bbb").get(5));
        assertEquals(List.of("[bba] Les coffres sont verrouillés pendant les votes."), TestServer.run("click bba 10004 65 -6"));
        // Each voter has one vote per build, and builders cannot vote on their own.
        assertEquals(List.of("[bbb] Vote enregistré : 5/5", "[bbb] Tu as déjà voté pour cette construction.",
                "[bba] Tu ne peux pas voter pour ta propre construction."), TestServer.run("use bbb 4", "use bbb 3", "use bba 4"));

        // Each 100 ticks is one 5 s vote: bbb gave bba 5 and bba gave bbb 2, so bba wins with 5.
        out = TestServer.run("tick 100", "use bba 1", "tick 100");
        assertTrue(out.containsAll(List.of("[bba] Vote enregistré : 2/5", "[bbb] Gagnant(s) : bba avec 5 points")), out.toString());
        // The reset removes the placed wool, empties the chest, returns the diamonds and sends bba
        // to the spawn at +8 without flight.
        assertEquals(List.of("block 10006, 66, -5: minecraft:air"), TestServer.run("block 10006 66 -5"));
        assertEquals(List.of("chest 10004, 65, -6:"), TestServer.run("chest 10004 65 -6"));
        assertEquals(List.of("inv bba:", "  0: minecraft:diamond x2"), TestServer.run("inv bba"));
        assertTrue(TestServer.where("bba").startsWith("bba at 10008.50, 65.00, 0.50, survival, health 20.0/20.0, may fly false"));
        TestServer.run("leave bba", "leave bbb");
    }

    @Test
    void buildersMayOnlyTouchWoolInTheirOwnPlotAndStayInsideIt() throws Exception {
        TestServer.run("join bbp op", "join bbq", "give bbq minecraft:diamond 1");
        // Creative mode is set before the game, so the restore can be seen when bbp leaves.
        TestServer.server().getPlayerList().getPlayerByName("bbp").setGameMode(GameType.CREATIVE);
        arena("bbp", "buildbattle_plots", 10300);
        TestServer.run("click bbp 10302 64 0", "click bbq 10302 64 0", "click bbp 10304 64 0");
        // Sand is refused even inside the builder's own plot, and the placement is cancelled.
        assertEquals(List.of("[bbp] Tu peux uniquement poser de la laine dans ta parcelle.", "place cancelled at 10306, 66, -5"),
                TestServer.run("place bbp 10306 66 -5 minecraft:sand"));
        // Wool in someone else's plot is refused too.
        assertEquals(List.of("[bbq] Tu peux uniquement poser de la laine dans ta parcelle.", "place cancelled at 10306, 66, -5"),
                TestServer.run("place bbq 10306 66 -5 minecraft:red_wool"));
        // The chest is not wool, so breaking it is refused.
        assertEquals(List.of("[bbp] Tu peux uniquement casser la laine de ta parcelle.", "break cancelled at 10304, 65, -6"),
                TestServer.run("break bbp 10304 65 -6"));
        // (10314, 66, 11) is a corner of plot 2's square, so wool may be placed and broken there
        // without a message.
        assertEquals(List.of(), TestServer.run("place bbq 10314 66 11 minecraft:blue_wool", "break bbq 10314 66 11"));

        // A builder who leaves the plot goes back to the last place seen inside, one block in from
        // its borders.
        TestServer.run("tp bbq 10329.5 70 -3.5", "tick", "tp bbq 10330.5 70 -3.5", "tick");
        // The last inside spot (10329.5, -3.5) was on the x 10329 and z -4 borders, so it is
        // pulled one block in, to the centres of blocks 10328 and -3.
        assertTrue(TestServer.where("bbq").startsWith("bbq at 10328.50, 70.00, -2.50"));
        TestServer.server().getPlayerList().getPlayerByName("bbq").getFoodData().setFoodLevel(3);
        TestServer.server().getPlayerList().getPlayerByName("bbq").getAbilities().mayfly = false;
        TestServer.run("tick");
        // Each tick refills food to 20 and gives flight back during the build.
        assertEquals(20, TestServer.server().getPlayerList().getPlayerByName("bbq").getFoodData().getFoodLevel());
        assertTrue(TestServer.where("bbq").contains("may fly true"));

        // Leaving or logging out gives the game mode, flight and inventory back; the last one out
        // resets the arena.
        TestServer.run("place bbp 10306 66 -5 minecraft:red_wool", "click bbp 10306 64 0");
        // bbp leaves by the leave marker and is sent to the spawn at +8 with creative mode and
        // flight back.
        assertTrue(TestServer.where("bbp").startsWith("bbp at 10308.50, 65.00, 0.50, creative, health 20.0/20.0, may fly true"));
        // bbq is still playing, so bbp's wool stays.
        assertEquals(List.of("block 10306, 66, -5: minecraft:red_wool"), TestServer.run("block 10306 66 -5"));
        // The player object is kept so its state can be read after logout.
        ServerPlayer bbq = TestServer.server().getPlayerList().getPlayerByName("bbq");
        TestServer.run("leave bbq");
        assertEquals(Items.DIAMOND, bbq.getInventory().getItem(0).getItem());
        assertFalse(bbq.getAbilities().mayfly);
        // bbq was the last one in, so logging out resets the arena: the wool is gone and the chest
        // is empty.
        assertEquals(List.of("block 10306, 66, -5: minecraft:air", "chest 10304, 65, -6:"), TestServer.run("block 10306 66 -5", "chest 10304 65 -6"));
        TestServer.run("leave bbp");
    }

    @Test
    void joiningAndStartingNeedPlayersAndPlotsAndTiesNameEveryone() throws Exception {
        TestServer.run("join bbj op", "join bbk", "join bbl");
        arena("bbj", "buildbattle_join", 10600);
        TestServer.run("click bbj 10602 64 0");
        assertEquals(List.of("[bbj] Il faut au moins 2 joueurs."), TestServer.run("click bbj 10604 64 0"));
        TestServer.run("click bbk 10602 64 0", "click bbl 10602 64 0");
        // Three players but only two plots, so the start is refused.
        assertEquals(List.of("[bbj] Pas assez de marqueurs Plot pour les joueurs."), TestServer.run("click bbj 10604 64 0"));
        for (int i = 1; i <= 6; i++) TestServer.run("join bbm" + i, "click bbm" + i + " 10602 64 0");
        // The six extra joins bring the queue to its limit of 8, so bbl9 is refused.
        assertEquals(List.of("[bbl9] Maximum 8 joueurs."), TestServer.run("join bbl9", "click bbl9 10602 64 0"));
        for (int i = 1; i <= 6; i++) TestServer.run("click bbm" + i + " 10606 64 0", "leave bbm" + i);
        // With the six extras gone and bbl out, two players fit the two plots and the start
        // succeeds.
        TestServer.run("leave bbl9", "click bbl 10606 64 0", "click bbj 10604 64 0");
        assertEquals(List.of("[bbl] La partie est déjà lancée."), TestServer.run("click bbl 10602 64 0"));
        // 800 ticks cover the 600-tick build and two 100-tick votes; with no votes both builders
        // tie at 0 and both are named.
        assertTrue(TestServer.run("tick 800").contains("[bbk] Gagnant(s) : bbj, bbk avec 0 points"));
        TestServer.run("leave bbj", "leave bbk", "leave bbl");
    }

    @Test
    void theConfigIsWrittenWithDefaultsCopiedFromTheOldFileAndKeptInRange() throws Exception {
        // With no buildbattle.json, the old buildbattle_themes.json is the only source of values.
        TestServer.delete("buildbattle.json");
        Files.writeString(TestServer.config("buildbattle_themes.json"),
                "{\"buildTimeSeconds\":10,\"voteTimeSeconds\":900,\"themes\":[\" Dragon\",\"Dragon\",\"\",\"Robot \"]}");
        // Posting ServerStartedEvent again reruns the config loading without restarting the
        // server.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(TestServer.server()));
        // The build time of 10 is raised to 30 and the vote time of 900 capped at 300; themes are
        // trimmed, and the duplicate and the blank one are dropped.
        assertEquals(JsonParser.parseString("{\"buildTimeSeconds\":30,\"voteTimeSeconds\":300,\"themes\":[\"Dragon\",\"Robot\"]}"),
                JsonParser.parseString(Files.readString(TestServer.config("buildbattle.json"))));

        Files.writeString(TestServer.config("buildbattle.json"), "{\"buildTimeSeconds\":5000,\"themes\":[\" \"]}");
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(TestServer.server()));
        String config = Files.readString(TestServer.config("buildbattle.json"));
        // A build time of 5000 is capped at 3600, the missing vote time becomes 15, and a list of
        // only blank themes is replaced by the default list.
        assertTrue(config.startsWith("{\"buildTimeSeconds\":3600,\"voteTimeSeconds\":15,\"themes\":[\"Château\","), config);

        TestServer.delete("buildbattle.json");
        TestServer.delete("buildbattle_themes.json");
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(TestServer.server()));
        config = Files.readString(TestServer.config("buildbattle.json"));
        // With neither file present, the defaults are 300 s to build, 15 s to vote and the default
        // themes.
        assertTrue(config.startsWith("{\"buildTimeSeconds\":300,\"voteTimeSeconds\":15,\"themes\":[\"Château\","), config);
        assertTrue(config.endsWith("\"Village médiéval\"]}"), config);
    }
}
