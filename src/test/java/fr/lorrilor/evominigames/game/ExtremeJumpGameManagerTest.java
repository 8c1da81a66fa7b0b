/*
 * Drives the extreme jump game through TestServer text commands and checks the chat, sound lines
 * and positions they return. Each test builds an arena from marker offsets at its own x (4000 or
 * 4300), then clicks markers, teleports its player into the water and ticks. Each test uses its
 * own player and arena name, and leaves its player at the end.
 */
package fr.lorrilor.evominigames.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evominigames.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class ExtremeJumpGameManagerTest {

    /**
     * An extreme jump arena at x: spawn at +2, start at +4, checkpoints at +6 and +7, finish at +8,
     * quit at +9 and water under +10.
     */
    private static void arena(String player, String name, int x) {
        // Markers are offsets from x, and the asserted positions read as marker x plus 0.5 at y
        // 65. For example, spawn 2 at x 4000 gives 4002.50, 65.00, 0.50.
        TestServer.saveArena(player, name, "extremejump", x, 0, "spawn 2 0 0", "start 4 0 0", "checkpoint 6 0 0",
                "checkpoint 7 0 0", "finish 8 0 0", "quit 9 0 0");
        // The water sits at y 63 under x+10, so a teleport to x+10, y 64 puts the player on it and
        // triggers a return.
        TestServer.run("setblock " + (x + 10) + " 63 0 minecraft:water");
    }

    @Test
    void aCheckpointBecomesTheRespawnUntilTheRunFinishes() {
        TestServer.run("join jumper op");
        TestServer.saveLobby("jumper", 4003, 20);
        arena("jumper", "ej_run", 4000);

        // Clicking the start marker at 4004 begins the run and moves the player onto the spawn at
        // 4002.50.
        List<String> out = TestServer.run("click jumper 4004 64 0");
        assertEquals("[jumper] Extreme Jump lancé !", out.get(out.size() - 1));
        assertTrue(TestServer.where("jumper").startsWith("jumper at 4002.50, 65.00, 0.50"));

        out = TestServer.run("click jumper 4006 64 0");
        assertTrue(out.contains("sound minecraft:block.amethyst_block.chime at 4002, 65, 0 (volume 0.90, pitch 1.40)"));
        assertEquals("[jumper] Checkpoint enregistré !", out.get(out.size() - 1));
        // After the checkpoint at 4006, water sends the player back to 4006.50 instead of to the
        // spawn at 4002.50.
        assertEquals(List.of("[jumper] Retour au dernier checkpoint."), TestServer.run("tp jumper 4010 64 0", "tick"));
        assertTrue(TestServer.where("jumper").startsWith("jumper at 4006.50, 65.00, 0.50"));

        // The finish at 4008 sends the player to the lobby saved at (4003, 20), which gives
        // 4003.50, 65.00, 20.50. A second finish click then finds no run.
        assertEquals(List.of("[jumper] Bravo ! Tu as terminé l'Extreme Jump."), TestServer.run("click jumper 4008 64 0"));
        assertTrue(TestServer.where("jumper").startsWith("jumper at 4003.50, 65.00, 20.50"));
        assertEquals(List.of("[jumper] Tu n'es pas dans une partie Extreme Jump."), TestServer.run("click jumper 4008 64 0", "leave jumper"));
    }

    @Test
    void checkpointsNeedARunAndAStartGoesBackToTheSpawn() {
        TestServer.run("join hopper op");
        arena("hopper", "ej_rules", 4300);
        TestServer.run("setblock 4315 64 0 evominigames:extremejump_end_spawn", "cmd hopper emg save ej_rules");
        assertEquals(List.of("[hopper] Tu dois lancer l'Extreme Jump avant d'utiliser un checkpoint."), TestServer.run("click hopper 4306 64 0"));

        TestServer.run("click hopper 4304 64 0", "click hopper 4306 64 0", "click hopper 4307 64 0", "click hopper 4304 64 0");
        TestServer.run("tp hopper 4310 64 0", "tick");
        assertTrue(TestServer.where("hopper").startsWith("hopper at 4302.50, 65.00, 0.50"));

        assertEquals(List.of("[hopper] Tu as quitté l'Extreme Jump."), TestServer.run("click hopper 4309 64 0"));
        assertTrue(TestServer.where("hopper").startsWith("hopper at 4315.50, 65.00, 0.50"));
        // Once the player has quit, water gives no message.
        assertEquals(List.of(), TestServer.run("tp hopper 4310 64 0", "tick", "leave hopper"));
    }
}
