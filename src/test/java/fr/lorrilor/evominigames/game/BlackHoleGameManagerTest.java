/*
 * Plays Black Hole rounds through the shared test server. Players queue at the join marker, 2 to 8
 * of them, and the start marker sends the queue to the numbered spawns, or to the plain spawn when
 * there are none, in adventure mode. Each tick after the first judges players who touch water or
 * leave the arena bounds and makes them spectators at the spectator spawn. When one player is
 * left, everyone hears the winner and goes to the end spawn. Quitting or logging out also removes
 * a player, which can end the game.
 */
package fr.lorrilor.evominigames.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evominigames.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlackHoleGameManagerTest {

    /**
     * A black hole arena at x, bounds x to x + 30, z -10 to 10, y 64 to 70: join at +2, start at
     * +4, quit at +6, the spectator spawn at (+12, 64, 5), the end spawn at (+14, 64, 5) and water
     * under +20; then the given spawns.
     */
    private static void arena(String player, String name, int x, String... spawns) {
        // Every test arena has these markers, and the spawns are added per test.
        List<String> markers = new ArrayList<>(List.of("join 2 0 0", "start 4 0 0", "quit 6 0 0",
                "spectator_spawn 12 0 5", "end_spawn 14 0 5"));
        markers.addAll(List.of(spawns));
        TestServer.saveArena(player, name, "blackhole", x, 0, markers.toArray(String[]::new));
        // The water is at y 63, one block below the marker level, so a player moved there touches
        // it.
        TestServer.run("setblock " + (x + 20) + " 63 0 minecraft:water");
    }

    @Test
    void playersSpreadOverTheSpawnsAndTheLastOneAliveWins() {
        TestServer.run("join bha op", "join bhb", "join bhc");
        // Three players share two numbered spawns, and a plain spawn is present too.
        arena("bha", "blackhole_run", 7000, "spawn_1 8 0 2", "spawn_2 8 0 -2", "spawn 9 0 0");
        TestServer.run("click bha 7002 64 0", "click bhb 7002 64 0", "click bhc 7002 64 0");
        List<String> out = TestServer.run("click bha 7004 64 0");
        // Only containment is checked, because the order of the start messages to the three
        // players is not fixed here.
        assertTrue(out.contains("[bhc] Black Hole lancé ! Dernier survivant = gagnant."), out.toString());
        for (String player : List.of("bha", "bhb", "bhc")) {
            String where = TestServer.where(player);
            // Each player lands on spawn_1 or spawn_2 and never on the plain spawn at z 0, so
            // numbered spawns take priority over it.
            assertTrue(where.matches(player + " at 7008.50, 65.00, (2.50|-1.50), adventure.*"), where);
        }

        // The first tick after the start is not judged.
        assertEquals(List.of(), TestServer.run("tp bha 7020 64 0", "tick"));
        // The spectator spawn marker at (+12, 64, 5) gives 7012.50, 65.00, 5.50.
        assertEquals(List.of("[bha] Tu as touché l'eau. Tu passes spectateur."), TestServer.run("tick"));
        assertTrue(TestServer.where("bha").startsWith("bha at 7012.50, 65.00, 5.50, spectator"));

        // Dropping to y 55, below the arena, gives the same water message as touching water.
        out = TestServer.run("tp bhb 7008 55 0", "tick");
        // The elimination comes first, then the winner notice to the eliminated players in order;
        // bhc's own line can come anywhere.
        assertEquals(List.of("[bhb] Tu as touché l'eau. Tu passes spectateur.", "[bha] bhc a gagné Black Hole !",
                "[bhb] bhc a gagné Black Hole !"), out.subList(0, 3));
        assertTrue(out.contains("[bhc] Tu as gagné Black Hole !"));
        for (String player : List.of("bha", "bhb", "bhc")) {
            // Everyone, spectators included, returns to the end spawn in adventure mode.
            assertTrue(TestServer.where(player).startsWith(player + " at 7014.50, 65.00, 5.50, adventure"));
        }
        TestServer.run("leave bha", "leave bhb", "leave bhc");
    }

    @Test
    void startNeedsTwoPlayersAndSpawnsAndFallsBackOnThePlainSpawn() {
        TestServer.run("join bs1 op", "join bs2");
        // The first arena has no spawns at all, and the second has only the fallback plain spawn.
        arena("bs1", "blackhole_bare", 7300);
        arena("bs1", "blackhole_plain", 7600, "spawn 9 0 0");
        TestServer.run("click bs1 7302 64 0");
        // A queue in one arena blocks joining another arena's queue.
        assertEquals(List.of("[bs1] Tu es déjà dans la file Black Hole."), TestServer.run("click bs1 7602 64 0"));
        assertEquals(List.of("[bs1] Il faut au moins 2 joueurs pour lancer Black Hole."), TestServer.run("click bs1 7304 64 0"));
        TestServer.run("click bs2 7302 64 0");
        // Two players are enough, but with no spawns the start is refused with a hint.
        assertEquals(List.of("[bs1] Il manque les spawns Black Hole.", "[bs1] Pose Spawn 1 à 4 - Black Hole, ou l'ancien Spawn - Black Hole en fallback."),
                TestServer.run("click bs1 7304 64 0"));
        // Both leave the bare arena's queue so they can join the other one.
        TestServer.run("click bs1 7306 64 0", "click bs2 7306 64 0");

        TestServer.run("click bs1 7602 64 0", "click bs2 7602 64 0", "click bs1 7604 64 0");
        // With no numbered spawns, the start uses the plain spawn at +9.
        assertTrue(TestServer.where("bs2").startsWith("bs2 at 7609.50, 65.00, 0.50, adventure"));
        assertEquals(List.of("[bs1] La partie Black Hole est déjà lancée."), TestServer.run("click bs1 7602 64 0"));
        // Two blocks past the bounds is still in; three is out.
        assertEquals(List.of(), TestServer.run("tick", "tp bs2 7632 65 12", "tick"));
        // At x 7633, three blocks past, the player is out.
        assertEquals("[bs2] Tu as touché l'eau. Tu passes spectateur.", TestServer.run("tp bs2 7633 65 0", "tick").get(0));
        TestServer.run("leave bs1", "leave bs2");
    }

    @Test
    void quittingOrLeavingEndsTheGameForTheLastOne() {
        TestServer.run("join bq1 op", "join bq2", "join bq3");
        for (int i = 4; i <= 9; i++) TestServer.run("join bq" + i);
        arena("bq1", "blackhole_quit", 7900, "spawn_1 8 0 2");
        for (int i = 1; i <= 8; i++) TestServer.run("click bq" + i + " 7902 64 0");
        // Eight queued players fill the queue, so the ninth is refused.
        assertEquals(List.of("[bq9] Maximum 8 joueurs pour Black Hole."), TestServer.run("click bq9 7902 64 0"));
        // The refused player and five others log out, leaving bq1 to bq3.
        for (int i = 4; i <= 9; i++) TestServer.run("leave bq" + i);

        TestServer.run("click bq1 7904 64 0");
        // bq3 quits the running game, so two players remain.
        List<String> out = TestServer.run("click bq3 7906 64 0");
        assertTrue(out.contains("[bq3] Tu as quitté Black Hole."), out.toString());
        out = TestServer.run("leave bq2");
        // bq2 logging out leaves bq1 alone, and bq1 is declared the winner.
        assertTrue(out.contains("[bq1] Tu as gagné Black Hole !"), out.toString());
        // After the win bq1 is no longer in a game, so the quit marker says so.
        assertEquals("[bq1] Tu n'es pas dans une partie Black Hole.", TestServer.run("click bq1 7906 64 0").get(0));
        TestServer.run("leave bq1", "leave bq3");
    }
}
