/*
 * Drives the wall game through TestServer commands: clicking start puts the player on the spawn,
 * water sends the player back there, and finish or quit sends the player to the end spawn or the
 * lobby. Each test uses its own player and x range. The last test also deletes saved arenas and
 * the lobby to reach the error messages.
 */
package fr.lorrilor.evominigames.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evominigames.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WallGameManagerTest {

    /**
     * A wall arena at x: spawn at +2, start at +4, finish at +6, quit at +8, and water under +10.
     */
    private static void arena(String player, String name, int x, String... more) {
        List<String> markers = new ArrayList<>(List.of("spawn 2 0 0", "start 4 0 0", "finish 6 0 0", "quit 8 0 0"));
        markers.addAll(List.of(more));
        TestServer.saveArena(player, name, "wall", x, 0, markers.toArray(String[]::new));
        TestServer.run("setblock " + (x + 10) + " 63 0 minecraft:water");
    }

    @Test
    void aRunStartsOnTheSpawnGoesBackFromWaterAndFinishesAtTheLobby() {
        TestServer.run("join waller op");
        TestServer.saveLobby("waller", 3003, 20);
        arena("waller", "wall_run", 3000);

        // Starting plays a sound and two particle bursts at the spawn centre, at y 66.20, 1.2
        // above the player's y 65. The chat message comes last.
        List<String> out = TestServer.run("click waller 3004 64 0");
        assertEquals(List.of("sound minecraft:entity.player.levelup at 3002, 65, 0 (volume 1.00, pitch 1.35)",
                "particles minecraft:happy_villager x30 at 3002.50, 66.20, 0.50",
                "particles minecraft:end_rod x30 at 3002.50, 66.20, 0.50",
                "[waller] Mur des Épreuves lancé !"), out);
        assertTrue(TestServer.where("waller").startsWith("waller at 3002.50, 65.00, 0.50"));

        // A teleport to y 64.2 over the water at (3010, 63) sends the player back to the spawn at
        // 3002.50.
        assertEquals(List.of("[waller] Retour au départ du Mur des Épreuves."), TestServer.run("tp waller 3010 64.2 0", "tick"));
        assertTrue(TestServer.where("waller").startsWith("waller at 3002.50, 65.00, 0.50"));

        // Finishing sends the player to the lobby saved at (3003, 20), which gives 3003.50, 65.00,
        // 20.50.
        out = TestServer.run("click waller 3006 64 0");
        assertTrue(out.contains("sound minecraft:ui.toast.challenge_complete at 3002, 65, 0 (volume 1.00, pitch 1.00)"));
        assertEquals("[waller] Bravo ! Tu as réussi le Mur des Épreuves.", out.get(out.size() - 1));
        assertTrue(TestServer.where("waller").startsWith("waller at 3003.50, 65.00, 20.50"));
        assertEquals(List.of("[waller] Tu n'es pas dans une partie du Mur des Épreuves."), TestServer.run("click waller 3006 64 0", "leave waller"));
    }

    @Test
    void waterAtTheFeetOrBelowCountsOnlyDuringARun() {
        TestServer.run("join swimmer op");
        arena("swimmer", "wall_water", 3300);
        // There is no run yet, so standing on the water gives no message.
        assertEquals(List.of(), TestServer.run("tp swimmer 3310 64 0", "tick"));
        // Extra water at 3311, y 64 is level with the player's feet, to test water at the feet
        // rather than below.
        TestServer.run("click swimmer 3304 64 0", "setblock 3311 64 0 minecraft:water");
        assertEquals(List.of("[swimmer] Retour au départ du Mur des Épreuves."), TestServer.run("tp swimmer 3311 64.5 0", "tick"));
        assertEquals(List.of("[swimmer] Retour au départ du Mur des Épreuves."), TestServer.run("tp swimmer 3310 64 0", "tick"));
        // There is no water at 3312, so nothing happens.
        assertEquals(List.of(), TestServer.run("tp swimmer 3312 64 0", "tick", "leave swimmer"));
    }

    @Test
    void endSpawnQuitAndMissingPiecesAreHandled() {
        TestServer.run("join wally op");
        TestServer.saveLobby("wally", 3603, 20);
        arena("wally", "wall_end", 3600, "end_spawn 12 0 5");
        TestServer.run("click wally 3604 64 0");
        TestServer.run("click wally 3606 64 0");
        // With an end spawn at (12, 0, 5), the finish goes to 3612.50, 5.50 instead of the lobby.
        assertTrue(TestServer.where("wally").startsWith("wally at 3612.50, 65.00, 5.50"));

        // Quit works with no run, and sends the player away the same way.
        List<String> out = TestServer.run("tp wally 3600 65 0", "click wally 3608 64 0");
        assertEquals("[wally] Tu as quitté le Mur des Épreuves.", out.get(out.size() - 1));
        // This quit, made with no run, lands at the lobby, 3603.50, 20.50.
        assertTrue(TestServer.where("wally").startsWith("wally at 3603.50, 65.00, 20.50"));

        // A spawn-less arena, then no lobby to go to.
        TestServer.saveArena("wally", "wall_bare", "wall", 3900, 0, "start 4 0 0", "quit 8 0 0");
        assertEquals(List.of("[wally] Il manque le bloc Wall Spawn dans cette arène."), TestServer.run("click wally 3904 64 0"));
        TestServer.delete("lobby.json");
        out = TestServer.run("click wally 3908 64 0");
        assertEquals("[wally] Lobby non configuré. Pose Spawn - Lobby puis fais /emg save lobby.", out.get(out.size() - 1));

        for (String name : List.of("wall_run", "wall_water", "wall_end", "wall_bare")) TestServer.delete("arenas/" + name + ".json");
        assertEquals(List.of("[wally] Aucune arène Wall sauvegardée trouvée près de ce bouton Start.", "[wally] Fais d'abord: /emg save wall_01"),
                TestServer.run("click wally 3904 64 0", "leave wally"));
    }
}
