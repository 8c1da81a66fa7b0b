/*
 * Plays Connect 4 games through the shared test server. The join marker seats at most two players
 * in different colours, and the second join starts the game and moves both to the spawn. The
 * victory marker names the clicker as winner, while a quit or a logout ends the game for both
 * players. Every end puts the blocks back as they were before the game, whether they were placed
 * or broken, including blocks far outside the arena bounds.
 */
package fr.lorrilor.evominigames.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evominigames.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class Connect4GameManagerTest {

    /**
     * A connect 4 arena at x: join at +2, victory at +4, quit at +6 and spawn at +8, with red sand
     * at (+10, 65, 5) and sand at (+11, 20, 5), far below the arena, before any game.
     */
    private static void arena(String player, String name, int x) {
        TestServer.saveArena(player, name, "connect4", x, 0, "join 2 0 0", "victory 4 0 0", "quit 6 0 0", "spawn 8 0 0");
        // The arena's bounds are y 64 to 70, so the sand at y 20 shows that the restore is not
        // limited to the arena.
        TestServer.run("setblock " + (x + 10) + " 65 5 minecraft:red_sand", "setblock " + (x + 11) + " 20 5 minecraft:sand");
    }

    /**
     * The two blocks set before the game, plus the two spots where the game places concrete.
     */
    private static List<String> blocks(int x) {
        return TestServer.run("block " + (x + 10) + " 65 5", "block " + (x + 11) + " 20 5", "block " + (x + 12) + " 66 5",
                "block " + (x + 13) + " 66 5");
    }

    @Test
    void aVictoryAnnouncesTheWinnerResetsTheBoardAndSendsBothToTheSpawn() {
        TestServer.run("join c4a op", "join c4b");
        arena("c4a", "connect4_run", 9000);
        // This snapshot is taken before any game, so the reset can be compared against it.
        List<String> before = blocks(9000);
        String told = TestServer.run("click c4a 9002 64 0").get(0);
        // The first player's colour may be either one.
        assertTrue(told.matches("\\[c4a\\] Tu as rejoint Puissance 4\\. Tu es en (rouge|jaune)\\."), told);
        List<String> out = TestServer.run("click c4b 9002 64 0");
        assertTrue(out.get(0).matches("\\[c4b\\] Tu as rejoint Puissance 4\\. Tu es en (rouge|jaune)\\."), out.get(0));
        assertTrue(out.containsAll(List.of("[c4a] Puissance 4 prêt ! Jouez normalement, puis cliquez sur Victoire quand vous avez aligné 4.",
                "[c4b] Puissance 4 prêt ! Jouez normalement, puis cliquez sur Victoire quand vous avez aligné 4.")));
        // The second join starts the game and moves the players to the spawn marker at +8.
        assertTrue(TestServer.where("c4b").startsWith("c4b at 9008.50, 65.00, 0.50, survival"));

        // Both kinds of change are made, placing on empty spots and breaking the two set blocks,
        // and both players then walk away from the spawn.
        TestServer.run("place c4a 9012 66 5 minecraft:red_concrete", "place c4b 9013 66 5 minecraft:yellow_concrete_powder",
                "break c4a 9010 65 5", "break c4a 9011 20 5", "tp c4a 9000 65 -5", "tp c4b 9000 65 -5");
        out = TestServer.run("click c4b 9004 64 0");
        assertTrue(out.containsAll(List.of("[c4b] Victoire validée !", "[c4a] c4b a gagné Puissance 4.", "[c4b] Tu as gagné Puissance 4 !")));
        // All four blocks match the snapshot again, so placed blocks were removed and broken ones
        // restored.
        assertEquals(before, blocks(9000));
        assertTrue(TestServer.where("c4a").startsWith("c4a at 9008.50, 65.00, 0.50"));
        // After the win neither player is in a game, and the two leaves print nothing.
        assertEquals(List.of("[c4a] Tu n'es pas dans une partie Puissance 4."), TestServer.run("click c4a 9004 64 0", "leave c4a", "leave c4b"));
    }

    @Test
    void aGameTakesTwoPlayersOnceAndEndsForBothOnQuitOrLeave() {
        TestServer.run("join c4p op", "join c4q", "join c4r");
        arena("c4p", "connect4_rules", 9300);
        TestServer.run("click c4p 9302 64 0");
        // Joining twice is refused rather than taking the second seat.
        assertEquals(List.of("[c4p] Tu es déjà dans la partie Puissance 4."), TestServer.run("click c4p 9302 64 0"));
        TestServer.run("click c4q 9302 64 0");
        // The third player is refused once both seats are taken.
        assertEquals(List.of("[c4r] La partie Puissance 4 est déjà pleine. Maximum 2 joueurs."), TestServer.run("click c4r 9302 64 0"));
        // Quitting without being in the game only gets a notice.
        assertEquals("[c4r] Tu n'es pas dans une partie Puissance 4.", TestServer.run("click c4r 9306 64 0").get(0));

        TestServer.run("place c4p 9312 66 5 minecraft:red_sand");
        List<String> out = TestServer.run("click c4q 9306 64 0");
        // One quit ends the game for both, and the block placed during it is removed.
        assertTrue(out.containsAll(List.of("[c4q] Tu as quitté Puissance 4.", "[c4p] Partie Puissance 4 terminée.", "[c4q] Partie Puissance 4 terminée.")));
        assertEquals(List.of("block 9312, 66, 5: minecraft:air"), TestServer.run("block 9312 66 5"));

        TestServer.run("click c4p 9302 64 0", "click c4q 9302 64 0", "place c4q 9313 66 5 minecraft:yellow_concrete");
        out = TestServer.run("leave c4q");
        // A logout cancels the game for the player who is left and removes the placed concrete.
        assertEquals(List.of("[c4p] L'autre joueur a quitté. Partie Puissance 4 annulée.", "[c4p] Partie Puissance 4 terminée."), out);
        assertEquals(List.of("block 9313, 66, 5: minecraft:air"), TestServer.run("block 9313 66 5"));
        TestServer.run("leave c4p", "leave c4r");
    }

    @Test
    void theTwoPlayersOfAGameAreToldDifferentColours() {
        TestServer.run("join c4s op", "join c4t");
        arena("c4s", "connect4_colours", 9600);
        // A redraw at the second join would pass one game in two, so forty games catch it.
        for (int game = 0; game < 40; game++) {
            String first = TestServer.run("click c4s 9602 64 0").get(0);
            String second = TestServer.run("click c4t 9602 64 0").get(0);
            TestServer.run("click c4s 9606 64 0");
            assertTrue(first.matches("\\[c4s\\] Tu as rejoint Puissance 4\\. Tu es en (rouge|jaune)\\."), first);
            // Whichever colour the first player gets, the second must be told the other one.
            assertEquals(first.endsWith("rouge.") ? "[c4t] Tu as rejoint Puissance 4. Tu es en jaune." : "[c4t] Tu as rejoint Puissance 4. Tu es en rouge.", second);
        }
        TestServer.run("leave c4s", "leave c4t");
    }
}
