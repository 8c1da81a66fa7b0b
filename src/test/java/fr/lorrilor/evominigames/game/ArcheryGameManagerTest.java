/*
 * Plays archery runs through the shared test server. A click on a level's start marker needs that
 * level to have both a spawn and a target. When it does, the click gives a bow and a stack of
 * arrows and moves the player to the level spawn. A "shoot" line reports an arrow hit at a point
 * on a face, and only a hit near the middle of the run's own target wins, after which the kit is
 * taken back and the player is sent to the saved lobby. Quitting does the same without a win, and
 * shots made outside a run print nothing.
 */
package fr.lorrilor.evominigames.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evominigames.TestServer;

import java.util.List;

import net.minecraft.world.entity.projectile.AbstractArrow;

import org.junit.jupiter.api.Test;

class ArcheryGameManagerTest {

    /**
     * An archery arena at x: level 1 starts at +2, spawns at +4 and aims at a target at (+10, 66,
     * 0); level 2 starts at +6 with its target at (+12, 66, 0) and no spawn; level 4 starts at +7,
     * spawns at +8 and has no target; quit is at +9.
     */
    private static void arena(String player, String name, int x) {
        // Offsets are from the core at (x, 64, 0), so the targets sit two blocks up, at y 66.
        TestServer.saveArena(player, name, "archery", x, 0, "start_level_1 2 0 0", "spawn_level_1 4 0 0",
                "target_level_1 10 2 0", "start_level_2 6 0 0", "target_level_2 12 2 0", "start_level_4 7 0 0",
                "spawn_level_4 8 0 0", "quit 9 0 0");
    }

    /**
     * Counts arrow entities in the overworld, so a test can see whether the winning arrow was left
     * behind.
     */
    private static long arrows() {
        return TestServer.server().overworld().getAllEntities().stream().filter(e -> e instanceof AbstractArrow).count();
    }

    @Test
    void aStartGivesTheKitAndACentreShotWins() {
        // Giving arrows and diamonds first shows which items the kit replaces and which it keeps.
        TestServer.run("join archer op", "give archer minecraft:arrow 5", "give archer minecraft:diamond 2");
        // Finished runs return to this lobby spawn, which shows up as 5003.50, 65.00, 20.50.
        TestServer.saveLobby("archer", 5003, 20);
        arena("archer", "archery_run", 5000);

        assertEquals(List.of("[archer] Tir à l'arc lancé - Niveau 1 !", "[archer] Arc + flèches donnés. Il faut toucher le milieu exact de la cible."),
                TestServer.run("click archer 5002 64 0"));
        // The kit is a bow in slot 0 and 64 arrows in slot 2, the diamonds stay in slot 1, and the
        // 5 given arrows no longer appear.
        assertEquals(List.of("inv archer:", "  0: minecraft:bow x1", "  1: minecraft:diamond x2", "  2: minecraft:arrow x64"),
                TestServer.run("inv archer"));
        // The player is moved to the centre of spawn_level_1 at +4, one block above the marker.
        assertTrue(TestServer.where("archer").startsWith("archer at 5004.50, 65.00, 0.50"));

        long before = arrows();
        // The hit is at z 0.72 on the west face of the target at (5010, 66, 0), which is 0.22 from
        // the middle and still counts.
        assertEquals(List.of("[archer] Bravo ! Tu as touché le milieu et réussi le Tir à l'arc niveau 1 !"),
                TestServer.run("shoot archer 5010 66.5 0.72 west"));
        // The arrow count is unchanged, so the arrow that hit is not left in the world.
        assertEquals(before, arrows());
        assertEquals(List.of("inv archer:", "  1: minecraft:diamond x2"), TestServer.run("inv archer"));
        assertTrue(TestServer.where("archer").startsWith("archer at 5003.50, 65.00, 20.50"));
        // With the run over, even a dead-centre shot prints nothing.
        assertEquals(List.of(), TestServer.run("shoot archer 5010 66.5 0.5 west", "leave archer"));
    }

    @Test
    void onlyTheCentreOfTheRunsOwnTargetCounts() {
        TestServer.run("join aimer op");
        arena("aimer", "archery_aim", 5300);
        // A perfect shot before any start click is silent, because no run exists yet.
        assertEquals(List.of(), TestServer.run("shoot aimer 5310 66.5 0.5 west"));
        TestServer.run("click aimer 5302 64 0");

        String missed = "[aimer] Raté ! Il faut toucher le milieu de la cible.";
        // Here y is 0.24 from the middle and this is a miss, while 0.22 was a hit, so the
        // tolerance lies between them.
        assertEquals(List.of(missed), TestServer.run("shoot aimer 5310 66.74 0.5 west"));
        // On the top face x is what counts, and 0.24 off misses there too.
        assertEquals(List.of(missed), TestServer.run("shoot aimer 5310.74 67 0.5 up"));
        assertEquals(List.of(missed), TestServer.run("shoot aimer 5310.5 66.76 1 south"));
        // Hitting level 2's target, or a block that is not a target, during a level 1 run prints
        // nothing at all.
        assertEquals(List.of(), TestServer.run("shoot aimer 5312 66.5 0.5 west", "shoot aimer 5304 64.5 0 north"));

        // On the south face only x and y count: z lies on the face itself.
        List<String> out = TestServer.run("shoot aimer 5310.5 66.5 1 south");
        assertEquals("[aimer] Bravo ! Tu as touché le milieu et réussi le Tir à l'arc niveau 1 !", out.get(0));
        TestServer.run("leave aimer");
    }

    @Test
    void aMissingSpawnOrTargetStartsNoRunAndQuitTakesTheKitBack() {
        TestServer.run("join quitter op");
        TestServer.saveLobby("quitter", 5603, 20);
        arena("quitter", "archery_quit", 5600);
        // The message names the missing marker: level 2 has a start and a target but no spawn.
        assertEquals(List.of("[quitter] Il manque Spawn Niveau 2 - Tir à l'arc."), TestServer.run("click quitter 5606 64 0"));
        // Level 4 has a spawn but no target, so it is refused in the same way.
        assertEquals(List.of("[quitter] Il manque Cible Niveau 4 - Tir à l'arc."), TestServer.run("click quitter 5607 64 0"));
        // Neither refused click started a run, so the level 2 target stays silent.
        assertEquals(List.of(), TestServer.run("shoot quitter 5612 66.5 0.5 west"));

        TestServer.run("click quitter 5602 64 0");
        assertEquals(List.of("[quitter] Tu as quitté le Tir à l'arc."), TestServer.run("click quitter 5609 64 0"));
        // The player had nothing before the kit, so taking the kit back leaves the inventory
        // empty.
        assertEquals(List.of("inv quitter:"), TestServer.run("inv quitter"));
        assertTrue(TestServer.where("quitter").startsWith("quitter at 5603.50, 65.00, 20.50"));
        assertEquals(List.of(), TestServer.run("shoot quitter 5610 66.5 0.5 west", "leave quitter"));
    }
}
