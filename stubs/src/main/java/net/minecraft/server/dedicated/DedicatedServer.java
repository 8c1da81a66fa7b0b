// Stand-in for the host: a small dedicated server. It loads the mod through its own constructor,
// as the host's loader does, then plays players' actions typed one a line, from standard input or
// from a file, and prints each line it runs and what comes of it.
package net.minecraft.server.dedicated;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class DedicatedServer extends MinecraftServer {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    static {
        // The event bus logs through log4j-api, and this stand-in has no log4j-core: the API's own
        // simple logger is named so that it is not searched for.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public DedicatedServer(Path serverDirectory, Consumer<String> output) {
        super(serverDirectory, output);
    }

    /**
     * Arguments: [--mod CLASS] [FILE]. The working directory is the server directory; without a
     * file, actions are read from standard input.
     */
    public static void main(String[] args) throws Exception {
        String modClass = null;
        Path actions = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--mod")) modClass = args[++i];
            else actions = Path.of(args[i]);
        }
        DedicatedServer server = new DedicatedServer(Path.of("").toAbsolutePath(), System.out::println);
        server.start(modClass);
        try (BufferedReader in = actions != null ? Files.newBufferedReader(actions)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                server.run(line);
            }
        }
    }

    /**
     * Loads the mod named by META-INF/neoforge.mods.toml: constructs its @Mod class (the one given,
     * or the one found beside the toml) with a new mod bus, posts the registration events on that
     * bus, blocks first, then items, then creative tabs, and starts the server.
     */
    public void start(String modClassName) throws Exception {
        // The vanilla blocks and items are registered before any mod, as the host's bootstrap does.
        Items.AIR.getDescriptionId();
        URL toml = DedicatedServer.class.getClassLoader().getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
        String modId;
        try (InputStream in = toml.openStream()) {
            // Only the first modId is read; a neoforge.mods.toml may declare several mods, and
            // NeoForge loads each of them.
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) throw new IllegalStateException("No modId in " + MODS_TOML);
            modId = matcher.group(1);
        }
        Class<?> modClass = modClassName != null ? Class.forName(modClassName) : findModClass(toml.toURI());
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(modId)) {
            throw new IllegalStateException(modClass.getName() + " is not the @Mod class of " + modId);
        }
        Component.loadLanguage(modId);

        IEventBus modBus = BusBuilder.builder().build();
        // Only a public constructor taking a lone IEventBus is found. NeoForge also accepts mod
        // constructors that take a ModContainer or Dist as well.
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        // Only these three registries get a RegisterEvent; NeoForge posts one for every registry.
        for (Registry<?> registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(registry));
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * The class marked @Mod among those in the directory or jar that holds the toml.
     */
    private static Class<?> findModClass(URI toml) throws Exception {
        Path root = "jar".equals(toml.getScheme())
                ? FileSystems.newFileSystem(toml, Map.of()).getPath("/")
                : Path.of(toml).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.').replaceAll("\\.class$", "");
                try {
                    Class<?> type = Class.forName(name, false, DedicatedServer.class.getClassLoader());
                    if (type.isAnnotationPresent(Mod.class)) return type;
                } catch (LinkageError | ClassNotFoundException ignored) {
                    // Not loadable here (module-info, say): it cannot be the mod's class.
                }
            }
        }
        throw new IllegalStateException("No @Mod class beside " + MODS_TOML);
    }

    /**
     * Runs one action line; blank lines and lines starting with # are skipped, and a bad line
     * gives one error line.
     */
    public void run(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        print("> " + text);
        try {
            perform(text.split("\\s+"));
        } catch (ArrayIndexOutOfBoundsException e) {
            print("error: missing argument in: " + text);
        } catch (Exception e) {
            print("error: " + e.getMessage());
        }
    }

    private void perform(String[] w) throws Exception {
        ServerLevel level = overworld();
        switch (w[0]) {
            case "join" -> {
                if (getPlayerList().getPlayerByName(w[1]) != null) throw new IllegalArgumentException(w[1] + " is already online");
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[1]).getBytes(StandardCharsets.UTF_8));
                // The op word gives permission level 2. On a Minecraft server, /op gives the
                // op-permission-level setting, which is 4 by default.
                boolean op = w.length > 2 && w[2].equals("op");
                ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id, w[1]), op ? 2 : 0);
                // Players join at 0, 64, 0, not at the level's spawn point.
                player.teleportTo(0, 64, 0);
                getPlayerList().placeNewPlayer(player);
            }
            case "leave" -> {
                ServerPlayer player = player(w[1]);
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                getPlayerList().remove(player);
            }
            case "setblock" -> level.setBlock(pos(w, 1), block(w[4]).defaultBlockState(), Block.UPDATE_ALL);
            case "fill" -> {
                BlockState state = block(w[7]).defaultBlockState();
                // There is no limit on the number of blocks, unlike the /fill command, which by
                // default refuses more than 32768.
                for (BlockPos pos : BlockPos.betweenClosed(pos(w, 1), pos(w, 4))) level.setBlock(pos, state, Block.UPDATE_ALL);
            }
            case "tp" -> player(w[1]).teleportTo(number(w[2]), number(w[3]), number(w[4]));
            case "look" -> player(w[1]).setLookAngle(new Vec3(number(w[2]), number(w[3]), number(w[4])));
            case "cmd" -> getCommands().performCommand(player(w[1]).createCommandSourceStack(), rest(w, 2));
            case "console" -> getCommands().performCommand(createCommandSourceStack(), rest(w, 1));
            case "click" -> {
                ServerPlayer player = player(w[1]);
                BlockPos pos = pos(w, 2);
                BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos);
                if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hit)).isCanceled()) {
                    // Only the block's use without an item follows the event. Minecraft's server
                    // also tries the held item on the block and then the item's useOn.
                    level.getBlockState(pos).useWithoutItem(level, player, hit);
                }
            }
            case "use" -> {
                ServerPlayer player = player(w[1]);
                // Only the event is posted, for a stack in any slot. Minecraft fires it for a
                // hand, then uses the item unless the event is cancelled.
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, player.getInventory().getItem(Integer.parseInt(w[2]))));
            }
            case "place" -> {
                BlockPos pos = pos(w, 2);
                BlockState placed = block(w[5]).defaultBlockState();
                // Here the event comes before the block is set and needs no item. NeoForge fires
                // it after placing and restores the snapshot on cancel.
                if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(new BlockSnapshot(pos, level.getBlockState(pos)), placed, player(w[1]))).isCanceled()) {
                    print("place cancelled at " + pos.toShortString());
                } else {
                    level.setBlock(pos, placed, Block.UPDATE_ALL);
                }
            }
            case "break" -> {
                BlockPos pos = pos(w, 2);
                if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, level.getBlockState(pos), player(w[1]))).isCanceled()) {
                    print("break cancelled at " + pos.toShortString());
                } else {
                    // The block becomes air with no drops and no tool check, unlike a survival
                    // break in Minecraft.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
            case "shoot" -> {
                Vec3 point = new Vec3(number(w[2]), number(w[3]), number(w[4]));
                Direction face = Direction.valueOf(w[5].toUpperCase(Locale.ROOT));
                // The block hit lies behind the face, against the direction it points to.
                BlockPos pos = BlockPos.containing(point.x - face.getStepX() * 1.0E-4, point.y - face.getStepY() * 1.0E-4,
                        point.z - face.getStepZ() * 1.0E-4);
                AbstractArrow arrow = new AbstractArrow(level, player(w[1]));
                arrow.setPos(point.x, point.y, point.z);
                level.addFreshEntity(arrow);
                // Only the event is posted, so the arrow's own hit handling never runs, cancelled
                // or not. Minecraft runs it unless the event is cancelled.
                NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(arrow, new BlockHitResult(point, face, pos)));
            }
            case "die" -> {
                ServerPlayer player = player(w[1]);
                if (!NeoForge.EVENT_BUS.post(new LivingDeathEvent(player)).isCanceled()) {
                    print(w[1] + " died");
                    // The inventory is kept and the player returns at once to 0, 64, 0. In
                    // Minecraft a death drops the inventory unless keepInventory is on.
                    player.setHealth(player.getMaxHealth());
                    player.fallDistance = 0.0F;
                    player.teleportTo(0, 64, 0);
                }
            }
            case "give" -> {
                Item item = Registries.ITEM.get(w[2]);
                if (item == null) throw new IllegalArgumentException("unknown item " + w[2]);
                player(w[1]).getInventory().add(new ItemStack(item, w.length > 3 ? Integer.parseInt(w[3]) : 1));
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tickServer();
            }
            case "inv" -> printSlots("inv " + w[1], player(w[1]).getInventory());
            case "chest" -> {
                BlockPos pos = pos(w, 1);
                if (!(level.getBlockEntity(pos) instanceof Container chest)) throw new IllegalArgumentException("no chest at " + pos.toShortString());
                printSlots("chest " + pos.toShortString(), chest);
            }
            case "block" -> print("block " + pos(w, 1).toShortString() + ": " + Registries.BLOCK.getKey(level.getBlockState(pos(w, 1)).getBlock()));
            case "where" -> {
                ServerPlayer p = player(w[1]);
                print(String.format(Locale.ROOT, "%s at %.2f, %.2f, %.2f, %s, health %.1f/%.1f, may fly %b, flying %b", w[1], p.getX(), p.getY(), p.getZ(),
                        p.gameMode.getGameModeForPlayer().name().toLowerCase(Locale.ROOT), p.getHealth(), p.getMaxHealth(), p.getAbilities().mayfly, p.getAbilities().flying));
            }
            case "tab" -> {
                for (CreativeModeTab tab : Registries.CREATIVE_MODE_TAB.values()) {
                    print("tab " + Registries.CREATIVE_MODE_TAB.getKey(tab) + ": " + tab.getDisplayName().getString()
                            + " (icon " + Registries.ITEM.getKey(tab.getIconItem().getItem()) + ")");
                    for (ItemStack stack : tab.getDisplayItems()) {
                        List<Component> tooltip = new ArrayList<>();
                        if (stack.getItem() instanceof BlockItem blockItem) {
                            blockItem.appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
                        }
                        StringBuilder entry = new StringBuilder("  " + Registries.ITEM.getKey(stack.getItem()) + " | " + stack.getHoverName().getString());
                        for (Component lineOfTooltip : tooltip) entry.append(" | ").append(lineOfTooltip.getString());
                        print(entry.toString());
                    }
                }
            }
            default -> throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    private void printSlots(String title, Container container) {
        print(title + ":");
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty()) continue;
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            print("  " + slot + ": " + Registries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount()
                    + (name != null ? " \"" + name.getString() + "\"" : ""));
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private static Block block(String id) {
        Block block = Registries.BLOCK.get(id);
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        return block;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    private static String rest(String[] w, int from) {
        if (from >= w.length) throw new ArrayIndexOutOfBoundsException(from);
        return String.join(" ", Arrays.copyOfRange(w, from, w.length));
    }
}
