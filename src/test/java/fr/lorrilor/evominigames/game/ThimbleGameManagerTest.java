/*
 * Drives the thimble game through TestServer commands: players queue, an operator starts a level,
 * and each jump is a teleport into the water pool followed by a tick. A landing in water counts as
 * a success and leaves the jumper's wool there. A landing on wool, or in water with wool below,
 * eliminates the player until one remains and wins. The tests also cover queue limits, missing
 * markers and players quitting or leaving.
 */
package fr.lorrilor.evominigames.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evominigames.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class ThimbleGameManagerTest {

    /**
     * A thimble arena at x: join at +2, start level 1 at +4, start level 2 at +5, quit at +6, the
     * level 1 spawn at (+10, 75, 0) above a pool of water from +8 to +12 at y 60, the spectator
     * spawn at (+12, 64, 5) and the end spawn at (+14, 64, 5).
     */
    private static void arena(String player, String name, int x) {
        TestServer.saveArena(player, name, "thimble", x, 0, "join 2 0 0", "start_level_1 4 0 0", "start_level_2 5 0 0",
                "quit 6 0 0", "spawn_level_1 10 11 0", "spectator_spawn 12 0 5", "end_spawn 14 0 5");
        // The pool is a 5 by 5 sheet of water at y 60, from x+8 to x+12 and from z −2 to 2.
        TestServer.run("fill " + (x + 8) + " 60 -2 " + (x + 12) + " 60 2 minecraft:water");
    }

    /**
     * Moves the player to the centre of the block at y 60 inside the pool, which is what the
     * following tick judges.
     */
    private static String jump(String player, int x, int z) {
        return "tp " + player + " " + x + ".5 60 " + z + ".5";
    }

    @Test
    void aLandingInWaterLeavesWoolAndTheLastJumperStandingWins() {
        TestServer.run("join tha op", "join thb", "join thc");
        arena("tha", "thimble_run", 6000);
        TestServer.run("click tha 6002 64 0", "click thb 6002 64 0", "click thc 6002 64 0");
        assertEquals(List.of("[tha] Dé à coudre lancé - Niveau 1 !", "[thb] Dé à coudre lancé - Niveau 1 !", "[thc] Dé à coudre lancé - Niveau 1 !"),
                TestServer.run("click tha 6004 64 0"));
        assertTrue(TestServer.where("thb").startsWith("thb at 6010.50, 76.00, 0.50, adventure"));

        // tha lands in clear water at 6010, 0. This counts as a success: red wool is left at the
        // landing block, and tha goes back to the level spawn at 6010.50, 76.00.
        List<String> out = TestServer.run(jump("tha", 6010, 0), "tick");
        assertEquals("[tha] Réussi ! Continue.", out.get(out.size() - 1));
        assertTrue(out.contains("sound minecraft:entity.experience_orb.pickup at 6010, 76, 0 (volume 0.90, pitch 1.50)"));
        assertEquals(List.of("block 6010, 60, 0: minecraft:red_wool"), TestServer.run("block 6010 60 0"));
        assertTrue(TestServer.where("tha").startsWith("tha at 6010.50, 76.00, 0.50"));

        // thb lands on tha's wool and is out; a landing in water with wool below is out too.
        out = TestServer.run(jump("thb", 6010, 0), "tick");
        assertEquals("[thb] Raté ! Tu es éliminé.", out.get(out.size() - 1));
        assertTrue(out.contains("sound minecraft:block.anvil.land at 6012, 65, 5 (volume 0.45, pitch 0.65)"));
        assertTrue(TestServer.where("thb").startsWith("thb at 6012.50, 65.00, 5.50, survival"));
        // Water is placed at y 61 above the wool, and thc lands in it, which is still out. tha is
        // then the last one left and wins. Every player goes to the end spawn at 6014.50, and the
        // wool block reverts to water.
        out = TestServer.run("setblock 6010 61 0 minecraft:water", "tp thc 6010.5 61 0.5", "tick");
        assertTrue(out.containsAll(List.of("[thc] Raté ! Tu es éliminé.", "[tha] Tu as gagné le Dé à coudre !",
                "[thb] tha a gagné le Dé à coudre !", "[thc] tha a gagné le Dé à coudre !")), out.toString());
        for (String player : List.of("tha", "thb", "thc")) {
            assertTrue(TestServer.where(player).startsWith(player + " at 6014.50, 65.00, 5.50, adventure"));
        }
        assertEquals(List.of("block 6010, 60, 0: minecraft:water"), TestServer.run("block 6010 60 0"));
        TestServer.run("leave tha", "leave thb", "leave thc");
    }

    @Test
    void joiningAndStartingFollowTheQueueRules() {
        TestServer.run("join tq0 op");
        arena("tq0", "thimble_queue", 6300);
        // Starting with an empty queue is refused.
        assertEquals(List.of("[tq0] Aucun joueur dans la file."), TestServer.run("click tq0 6304 64 0"));
        // tq1 to tq8 fill the queue up to its maximum of 8 players.
        for (int i = 0; i < 8; i++) TestServer.run("join tq" + (i + 1), "click tq" + (i + 1) + " 6302 64 0");
        assertEquals(List.of("[tq1] Tu es déjà dans la file Dé à coudre."), TestServer.run("click tq1 6302 64 0"));
        TestServer.saveArena("tq0", "thimble_other", "thimble", 6300, 300, "join 2 0 0");
        // A queued player cannot join a second thimble arena 300 blocks along z either.
        assertEquals(List.of("[tq1] Tu es déjà dans la file Dé à coudre."), TestServer.run("click tq1 6302 64 300"));
        assertEquals(List.of("[tq0] Maximum 8 joueurs pour le Dé à coudre."), TestServer.run("click tq0 6302 64 0"));
        // This arena has no spawn_level_2 marker, so level 2 cannot start.
        assertEquals(List.of("[tq0] Il manque Spawn Niveau 2."), TestServer.run("click tq0 6305 64 0"));

        // The eighth player got the eighth colour.
        TestServer.run("click tq0 6304 64 0", jump("tq8", 6310, 0), "tick");
        assertEquals(List.of("block 6310, 60, 0: minecraft:pink_wool"), TestServer.run("block 6310 60 0"));
        assertEquals(List.of("[tq0] La partie Dé à coudre est déjà lancée."), TestServer.run("click tq0 6302 64 0"));

        // Twelve ticks after a success are not judged; the thirteenth is.
        assertEquals(List.of(), TestServer.run(jump("tq8", 6310, 0), "tick 12"));
        assertTrue(TestServer.run("tick").contains("[tq8] Raté ! Tu es éliminé."));
        for (int i = 0; i <= 8; i++) TestServer.run("leave tq" + i);
    }

    @Test
    void quittingOrLeavingCanEndTheRunOrDropIt() {
        TestServer.run("join tl1 op", "join tl2", "join tl3");
        arena("tl1", "thimble_leave", 6600);
        TestServer.run("click tl1 6602 64 0", "click tl2 6602 64 0", "click tl3 6602 64 0", "click tl1 6604 64 0");
        // tl3 quits during the run and goes to the end spawn at 6614.50 in adventure mode.
        List<String> out = TestServer.run("click tl3 6606 64 0");
        assertEquals("[tl3] Tu as quitté le Dé à coudre.", out.get(out.size() - 1));
        assertTrue(TestServer.where("tl3").startsWith("tl3 at 6614.50, 65.00, 5.50, adventure"));
        // With tl3 gone and tl2 leaving, tl1 is the last player and wins.
        out = TestServer.run("leave tl2");
        assertTrue(out.contains("[tl1] Tu as gagné le Dé à coudre !"), out.toString());

        // A run that everyone left is dropped: the next join starts a new queue.
        TestServer.run("click tl1 6602 64 0", "leave tl1", "join tl1");
        // The fresh queue message shows that the earlier run was dropped and not resumed.
        assertEquals(List.of("[tl1] Tu as rejoint le Dé à coudre."), TestServer.run("click tl1 6602 64 0"));
        TestServer.run("leave tl1", "leave tl3");
    }
}
