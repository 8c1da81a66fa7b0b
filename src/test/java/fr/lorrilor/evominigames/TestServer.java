package fr.lorrilor.evominigames;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.dedicated.DedicatedServer;

/**
 * The stand-in server that every test shares. It loads the mod once per JVM, as the server does:
 * the managers keep static state and the mod's listeners stay on the static NeoForge.EVENT_BUS.
 * Each test works far from the others, with players of its own.
 */
public final class TestServer {
    private static final List<String> OUTPUT = new ArrayList<>();
    private static DedicatedServer server;
    private static Path directory;

    private TestServer() {
    }

    /**
     * Runs the action lines and returns what they printed, without the echoed lines.
     */
    public static synchronized List<String> run(String... lines) {
        start();
        OUTPUT.clear();
        for (String line : lines) server.run(line);
        return OUTPUT.stream().filter(line -> !line.startsWith("> ")).toList();
    }

    public static synchronized DedicatedServer server() {
        start();
        return server;
    }

    public static Path config(String file) {
        start();
        return directory.resolve("config/evominigames").resolve(file);
    }

    /**
     * Lays out an arena of the game at (x, 64, z): its core there, point A 10 blocks south, point B
     * 30 east, 6 up and 10 north, and each marker given as "role dx dy dz" from the core; then the
     * player saves it from beside the core.
     */
    public static List<String> saveArena(String player, String name, String game, int x, int z, String... markers) {
        List<String> lines = new ArrayList<>(List.of(
                setblock(x, 64, z, game + "_core"),
                setblock(x, 64, z + 10, game + "_point_a"),
                setblock(x + 30, 70, z - 10, game + "_point_b")));
        for (String marker : markers) {
            String[] m = marker.split(" ");
            lines.add(setblock(x + Integer.parseInt(m[1]), 64 + Integer.parseInt(m[2]), z + Integer.parseInt(m[3]), game + "_" + m[0]));
        }
        lines.add("tp " + player + " " + x + " 65 " + z);
        lines.add("cmd " + player + " emg save " + name);
        return run(lines.toArray(String[]::new));
    }

    /**
     * Sets a lobby spawn at (x, 64, z) and saves it as the lobby.
     */
    public static List<String> saveLobby(String player, int x, int z) {
        return run(setblock(x, 64, z, "lobby_spawn"), "tp " + player + " " + x + " 65 " + z, "cmd " + player + " emg save lobby");
    }

    public static String where(String player) {
        return run("where " + player).get(0);
    }

    public static void delete(String file) {
        try {
            Files.deleteIfExists(config(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String setblock(int x, int y, int z, String marker) {
        return "setblock " + x + " " + y + " " + z + " evominigames:" + marker;
    }

    private static void start() {
        if (server != null) return;
        try {
            directory = Files.createTempDirectory("evominigames-server");
            server = new DedicatedServer(directory, OUTPUT::add);
            server.start(null);
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in server did not start", e);
        }
    }
}
