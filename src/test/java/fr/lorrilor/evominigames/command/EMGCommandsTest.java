/*
 * Drives /emg save through the shared test server and reads back the JSON it writes under
 * config/evominigames. Saving "lobby" takes the nearest Lobby Spawn within 96 blocks and writes
 * lobby.json. Any other name takes the nearest core whose game also has a Point A and a Point B,
 * and writes arenas/<name>.json with the corners, the bounds and that game's markers grouped by
 * role. Each test works at its own x so the shared world does not mix their markers.
 */
package fr.lorrilor.evominigames.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorrilor.evominigames.TestServer;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class EMGCommandsTest {

    /**
     * Throws if the file is missing or does not hold a JSON object, which fails the calling test.
     */
    private static JsonObject read(String file) throws Exception {
        return JsonParser.parseString(Files.readString(TestServer.config(file))).getAsJsonObject();
    }

    @Test
    void saveLobbyWritesTheNearestLobbySpawnWithinRange() throws Exception {
        // The player stands at x 1000 and the spawns are 10 and 3 blocks away, so the one at 1003
        // must win.
        List<String> out = TestServer.run("join lobbyop op",
                "setblock 1010 64 0 evominigames:lobby_spawn",
                "setblock 1003 64 0 evominigames:lobby_spawn",
                "tp lobbyop 1000 65 0", "cmd lobbyop emg save lobby");
        assertEquals(List.of("[lobbyop] Lobby sauvegardé: 1003, 64, 0"), out);
        JsonObject lobby = read("lobby.json");
        assertEquals("minecraft:overworld", lobby.get("dimension").getAsString());
        // Positions are stored as "x,y,z" strings.
        assertEquals("1003,64,0", lobby.get("spawn").getAsString());
        // The literal "lobby" is never read as an arena name.
        assertFalse(Files.exists(TestServer.config("arenas/lobby.json")));

        // From x 1200 the saved spawn at 1003 is 197 blocks away, beyond 96, so nothing is found
        // and lobby.json keeps the earlier spawn.
        out = TestServer.run("tp lobbyop 1200 65 0", "cmd lobbyop emg save lobby", "leave lobbyop");
        assertEquals(List.of("[lobbyop] Aucun Lobby Spawn trouvé dans un rayon de 96 blocs."), out);
        assertEquals("1003,64,0", read("lobby.json").get("spawn").getAsString());
    }

    @Test
    void saveNameWritesTheNearestCompleteArena() throws Exception {
        TestServer.run("join arenaop op");
        // saveArena puts the core at (1400, 64, 0), A at (1400, 64, 10) and B at (1430, 70, -10),
        // and the offsets place spawns at 1402 and 1404 and join at 1406, one block up.
        List<String> out = TestServer.saveArena("arenaop", "cmd_c4", "connect4", 1400, 0, "spawn 2 0 0", "spawn 4 0 0", "join 6 1 0");
        // The zone takes the per-axis minimum and maximum of A and B: x 1400 to 1430, y 64 to 70,
        // z -10 to 10.
        assertEquals(List.of("[arenaop] Arène sauvegardée: cmd_c4 (connect4)", "[arenaop] Zone: 1400, 64, -10 -> 1430, 70, 10"), out);
        JsonObject arena = read("arenas/cmd_c4.json");
        assertEquals("cmd_c4", arena.get("name").getAsString());
        assertEquals("connect4", arena.get("game").getAsString());
        assertEquals("minecraft:overworld", arena.get("dimension").getAsString());
        assertEquals("1400,64,0", arena.get("core").getAsString());
        assertEquals("1400,64,10", arena.get("pointA").getAsString());
        assertEquals("1430,70,-10", arena.get("pointB").getAsString());
        assertEquals("1400,64,-10", arena.get("min").getAsString());
        assertEquals("1430,70,10", arena.get("max").getAsString());
        // Each role maps to an array that keeps every marker of that role.
        assertEquals("[\"1402,64,0\",\"1404,64,0\"]", arena.getAsJsonObject("markers").get("spawn").toString());
        assertEquals("[\"1406,65,0\"]", arena.getAsJsonObject("markers").get("join").toString());

        // A core with only point A is no arena.
        out = TestServer.run("setblock 1700 64 0 evominigames:skywars_core", "setblock 1700 64 5 evominigames:skywars_point_a",
                "tp arenaop 1700 65 0", "cmd arenaop emg save cmd_none", "leave arenaop");
        // Nothing is written when the failure message is shown.
        assertEquals(List.of("[arenaop] Aucune arène trouvée. Il faut Core + Point A + Point B du même mini-jeu."), out);
        assertFalse(Files.exists(TestServer.config("arenas/cmd_none.json")));
    }

    @Test
    void theArenaOfTheNearestCoreWinsAndLobbyMarkersStayOut() throws Exception {
        TestServer.run("join nearop op", "setblock 2003 64 0 evominigames:lobby_spawn");
        // This core is 40 blocks from where the player will stand, so it only competes on
        // distance.
        TestServer.saveArena("nearop", "cmd_far", "blackhole", 2040, 0);
        // The player stands on the thimble core at 2000, so the blackhole core at 2040 loses, and
        // the lobby spawn at 2003 lies 3 blocks away.
        List<String> out = TestServer.saveArena("nearop", "cmd_near", "thimble", 2000, 0, "join 1 0 0");
        assertEquals("[nearop] Arène sauvegardée: cmd_near (thimble)", out.get(0));
        JsonObject markers = read("arenas/cmd_near.json").getAsJsonObject("markers");
        assertEquals("[\"2001,64,0\"]", markers.get("join").toString());
        // No spawn role means the nearby lobby_spawn was not taken as a marker of this arena.
        assertFalse(markers.has("spawn"));
        // Every key has to be one of the thimble arena's own roles, so nothing from the lobby or
        // from another game has leaked in.
        assertTrue(markers.keySet().stream().allMatch(role -> List.of("core", "point_a", "point_b", "join").contains(role)));
        TestServer.run("leave nearop");
    }
}
