/*
 * Drives SkyWars games through TestServer commands: players queue at the join marker, an operator
 * clicks start, and the test then checks chest loot, kits, spawns, eliminations, the win and what
 * is put back afterwards. Each test uses its own players and its own x range (8000, 8300, 8600,
 * 8900). Inventories are read with inv and chests with chest, and stacks() counts their lines.
 */
package fr.lorrilor.evominigames.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evominigames.TestServer;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class SkyWarsGameManagerTest {

    /**
     * A skywars arena at x, bounds y 64 to 70: join at +2, start at +4, quit at +6, spawns at +8
     * and +10, the spectator spawn at (+12, 64, 5), the end spawn at (+14, 64, 5), a chest at
     * (+16, 60, 3), sand at (+18, 64, 0) and water under +20.
     */
    private static void arena(String player, String name, int x) {
        TestServer.saveArena(player, name, "skywars", x, 0, "join 2 0 0", "start 4 0 0", "quit 6 0 0", "spawn_1 8 0 0",
                "spawn_2 10 0 0", "spectator_spawn 12 0 5", "end_spawn 14 0 5");
        TestServer.run("setblock " + (x + 16) + " 60 3 minecraft:chest", "setblock " + (x + 18) + " 64 0 minecraft:sand",
                "setblock " + (x + 20) + " 63 0 minecraft:water");
    }

    /**
     * Counts the output lines after the first, which is taken as a header, as in the inv output. A
     * header-only result gives 0.
     */
    private static int stacks(List<String> slots) {
        return slots.size() - 1;
    }

    @Test
    void aGameFillsTheChestsGivesTheKitAndPutsEverythingBackAfterTheWin() {
        TestServer.run("join swa op", "join swb", "give swb minecraft:diamond 3");
        arena("swa", "skywars_run", 8000);
        TestServer.run("click swa 8002 64 0", "click swb 8002 64 0");
        List<String> out = TestServer.run("click swa 8004 64 0");
        // Only one chest was placed, at (8016, 60, 3), so the fill count is 1. It is the first
        // line of the start output.
        assertEquals("[swa] SkyWars: 1 coffre(s) rempli(s).", out.get(0));
        int loot = stacks(TestServer.run("chest 8016 60 3"));
        // The loot is random, so only a range of 7 to 12 stacks is checked.
        assertTrue(loot >= 7 && loot <= 12, "loot stacks: " + loot);
        // The kit replaces swb's diamonds. Slots 0 to 3 hold weapons and food, and slots 36 to 39
        // hold the leather armour.
        assertEquals(List.of("inv swb:", "  0: minecraft:stone_sword x1", "  1: minecraft:bow x1", "  2: minecraft:arrow x16",
                "  3: minecraft:cooked_beef x8", "  36: minecraft:leather_boots x1", "  37: minecraft:leather_leggings x1",
                "  38: minecraft:leather_chestplate x1", "  39: minecraft:leather_helmet x1"), TestServer.run("inv swb"));
        // Queue order decides the spawns: swa goes to spawn_1 at 8008.50 and swb to spawn_2 at
        // 8010.50, both in survival.
        assertTrue(TestServer.where("swa").startsWith("swa at 8008.50, 65.00, 0.50, survival"));
        assertTrue(TestServer.where("swb").startsWith("swb at 8010.50, 65.00, 0.50, survival"));

        TestServer.run("tick", "place swb 8018 65 0 minecraft:red_wool", "break swa 8018 64 0");
        // swa falls into the water at 8020 and is out, which leaves swb alone and so the winner.
        out = TestServer.run("tp swa 8020 64 0", "tick");
        assertTrue(out.containsAll(List.of("[swa] Tu es éliminé !", "[swb] Tu as gagné SkyWars !", "[swa] swb a gagné SkyWars !")), out.toString());
        assertEquals(List.of("inv swb:", "  0: minecraft:diamond x3"), TestServer.run("inv swb"));
        // The winner goes to the end spawn (14, 0, 5), which gives 8014.50, 65.00, 5.50, in
        // adventure mode with full health.
        assertTrue(TestServer.where("swb").startsWith("swb at 8014.50, 65.00, 5.50, adventure, health 20.0/20.0"));
        assertEquals(List.of("block 8018, 65, 0: minecraft:air", "block 8018, 64, 0: minecraft:sand"),
                TestServer.run("block 8018 65 0", "block 8018 64 0"));
        // The filled chest is emptied again when the game ends.
        assertEquals(0, stacks(TestServer.run("chest 8016 60 3")));
        TestServer.run("leave swa", "leave swb");
    }

    @Test
    void fireChargesDeathsAndFallsFollowTheGameRules() {
        TestServer.run("join swf op", "join swg", "join swh");
        arena("swf", "skywars_rules", 8300);
        TestServer.run("click swf 8302 64 0", "click swg 8302 64 0", "click swh 8302 64 0");
        // Three players are queued but only two spawn markers exist, so the start is refused.
        assertEquals(List.of("[swf] Pas assez de spawns SkyWars pour le nombre de joueurs."), TestServer.run("click swf 8304 64 0"));
        // swh leaves the queue at the quit marker, so two players remain and the start goes
        // through.
        TestServer.run("click swh 8306 64 0", "click swf 8304 64 0", "tick");

        long fireballs = TestServer.server().overworld().getAllEntities().stream().filter(e -> e instanceof SmallFireball).count();
        TestServer.run("give swg minecraft:fire_charge 2", "look swg 1 0 0");
        // The kit fills slots 0 to 3, so the two fire charges land in slot 4. Using it leaves x1,
        // which is the sixth inv line (index 5) after the header and slots 0 to 3.
        assertEquals(List.of("sound minecraft:item.firecharge.use at 8310, 65, 0 (volume 1.00, pitch 1.00)"), TestServer.run("use swg 4"));
        assertEquals("  4: minecraft:fire_charge x1", TestServer.run("inv swg").get(5));
        assertEquals(fireballs + 1, TestServer.server().overworld().getAllEntities().stream().filter(e -> e instanceof SmallFireball).count());

        // A death is cancelled: the player stays, with full health, and is out.
        List<String> out = TestServer.run("die swf");
        assertTrue(out.containsAll(List.of("[swf] Tu es mort, tu es éliminé !", "[swg] Tu as gagné SkyWars !")), out.toString());
        // swg has won, so swf goes to the end spawn at 8314.50 and not to the spectator spawn.
        assertTrue(TestServer.where("swf").startsWith("swf at 8314.50, 65.00, 5.50, adventure, health 20.0/20.0"));

        // Falling more than 8 below the arena's min is out too.
        TestServer.run("click swf 8302 64 0", "click swg 8302 64 0", "click swf 8304 64 0", "tick");
        assertEquals(List.of(), TestServer.run("tp swf 8308 56 0", "tick"));
        assertTrue(TestServer.run("tp swf 8308 55.9 0", "tick").contains("[swf] Tu es éliminé !"));
        TestServer.run("leave swf", "leave swg", "leave swh");
    }

    @Test
    void aPlayerOutWatchesAndAQueuedPlayerCannotJoinAnotherArena() {
        // A third spawn block at 8908, 64, 4 lets three players start in this arena.
        TestServer.run("join swx op", "join swy", "join swz", "setblock 8908 64 4 evominigames:skywars_spawn_3");
        arena("swx", "skywars_watch", 8900);
        // A second SkyWars arena 300 blocks along z, holding only a join marker, is used to test
        // joining elsewhere while queued.
        TestServer.saveArena("swx", "skywars_other", "skywars", 8900, 300, "join 2 0 0");
        TestServer.run("click swx 8902 64 0", "click swy 8902 64 0", "click swz 8902 64 0");
        assertEquals(List.of("[swz] Tu es déjà dans la file SkyWars."), TestServer.run("click swz 8902 64 300"));

        TestServer.run("click swx 8904 64 0", "tick");
        // Two players remain after swz falls, so the game goes on. swz is sent to the spectator
        // spawn (8912.50, 5.50) in spectator mode.
        assertTrue(TestServer.run("tp swz 8920 64 0", "tick").contains("[swz] Tu es éliminé !"));
        assertTrue(TestServer.where("swz").startsWith("swz at 8912.50, 65.00, 5.50, spectator"));
        TestServer.run("leave swx", "leave swy", "leave swz");
    }

    @Test
    void quittingOrLeavingRestoresTheInventoryAndEndsTheGame() {
        TestServer.run("join swq op", "join swr", "give swq minecraft:golden_apple 2", "give swr minecraft:bow");
        arena("swq", "skywars_quit", 8600);
        // Leaving the queue before a match keeps the inventory.
        TestServer.run("click swq 8602 64 0", "click swq 8606 64 0");
        assertEquals(List.of("inv swq:", "  0: minecraft:golden_apple x2"), TestServer.run("inv swq"));
        TestServer.run("click swq 8602 64 0", "click swr 8602 64 0", "click swq 8604 64 0", "tick");
        List<String> out = TestServer.run("click swq 8606 64 0");
        assertTrue(out.containsAll(List.of("[swq] Tu as quitté SkyWars.", "[swr] Tu as gagné SkyWars !")), out.toString());
        assertEquals(List.of("inv swq:", "  0: minecraft:golden_apple x2"), TestServer.run("inv swq"));

        TestServer.run("click swq 8602 64 0", "click swr 8602 64 0", "click swq 8604 64 0", "tick");
        ServerPlayer swr = TestServer.server().getPlayerList().getPlayerByName("swr");
        assertTrue(TestServer.run("leave swr").contains("[swq] Tu as gagné SkyWars !"));
        assertEquals(Items.BOW, swr.getInventory().getItem(0).getItem());
        assertEquals(List.of("inv swq:", "  0: minecraft:golden_apple x2"), TestServer.run("inv swq"));
        assertEquals("[swq] Tu n'es pas dans une partie SkyWars.", TestServer.run("click swq 8606 64 0").get(0));
        TestServer.run("leave swq");
    }
}
