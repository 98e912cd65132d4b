// The example: a short program that plays the game's and the loader's part for the mod, on top of
// the stand-ins in stubs/. It boots the mod as the named loader does, makes a world with a player,
// then reads lines from standard input and prints what the game would show.
package game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Drives one game session. run boots one loader, which sets tick and commands, then each script
 * line goes through play. play changes the shared Minecraft object and reports any change of open
 * screen after the line.
 */
public final class GameHost {
    /**
     * Minimum wall-clock gap between ticks. On a fresh host the first tick never waits, so "tick
     * 3" takes at least about 100 ms.
     */
    private static final long TICK_MILLIS = 50;
    /**
     * Names printed after slots 36 to 40, indexed by slot minus 36, so slot 38 prints as "38
     * chest" and 40 as "40 offhand".
     */
    private static final String[] SLOT_NAMES = {"feet", "legs", "chest", "head", "offhand"};

    private final Minecraft minecraft;
    private final PrintStream out;
    /**
     * Set only by the boot method, to fire that loader's end-of-tick event. run throws on an
     * unknown loader before reading any line, so play always finds tick and commands set.
     */
    private Runnable tick;
    private CommandRunner commands;
    /**
     * Set only by the NeoForge boot and shared by every mod it constructs. Under Fabric it stays
     * null, and "config" then closes the screen instead of opening one.
     */
    private ModContainer container;
    /**
     * Time of the last tick, starting at 0 so the first tick sleeps for no time.
     */
    private long lastTick;
    /**
     * Pointer state kept between lines. drag measures deltas from it, up reuses it, and screenshot
     * renders with it as the hover position.
     */
    private int mouseX;
    private int mouseY;
    private int mouseButton;

    private GameHost(Minecraft minecraft, PrintStream out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    /**
     * Reads the script from standard input as UTF-8 and prints to standard output. Game calls run
     * directly with its own reader and stream.
     */
    public static void main(String[] args) throws Exception {
        run(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /**
     * Starts the game with the mod under the loader named first in args (fabric or neoforge),
     * then plays the script read from in.
     */
    public static void run(String[] args, BufferedReader in, PrintStream out) throws Exception {
        List<String> options = Arrays.asList(args);
        // --gameDir takes the argument after it. Without it the game directory is the relative
        // path "run".
        int gameDirAt = options.indexOf("--gameDir");
        Path gameDir = Path.of(gameDirAt >= 0 ? options.get(gameDirAt + 1) : "run");
        GameHost host = new GameHost(new Minecraft(gameDir, out), out);
        // The loader must be the first argument. Anything else, including no arguments, throws the
        // usage exception before any script line is read.
        switch (args.length > 0 ? args[0] : "") {
            case "fabric" -> host.bootFabric();
            case "neoforge" -> host.bootNeoForge();
            default -> throw new IllegalArgumentException("usage: GameHost fabric|neoforge [--gameDir DIR]");
        }
        // Lines are trimmed, and blank lines or lines starting with # are skipped without echo.
        // Every other line is echoed with "> " in front before it plays, which is the form
        // Game.session matches.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                out.println("> " + line);
                host.play(line);
            }
        }
    }

    /**
     * Every fabric.mod.json on the class path loads its language and runs its client entrypoints
     * first. Only after all of them does the world exist, commands get registered and tick get
     * wired.
     */
    private void bootFabric() throws Exception {
        for (URL url : resources("fabric.mod.json")) {
            JsonObject mod = JsonParser.parseString(read(url)).getAsJsonObject();
            Language.loadMod(mod.get("id").getAsString());
            // Each client entrypoint is a class name, built through its public no-argument
            // constructor and cast to ClientModInitializer. A missing id or entrypoints.client
            // entry throws and stops the boot.
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
        }
        // Entrypoints have all run before any level or player is created here.
        joinWorld();
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // Every registered callback adds its commands to this one dispatcher. Later lines starting
        // with / run against it with the single shared source.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() { });
        FabricClientCommandSource source = new FabricClientCommandSource() { };
        commands = line -> dispatcher.execute(line, source);
        tick = () -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    private void bootNeoForge() throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer();
        for (URL url : resources("META-INF/neoforge.mods.toml")) {
            // The mod id is the first modId = "..." in the file. Without one, find fails and
            // group(1) throws IllegalStateException.
            Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(read(url));
            modId.find();
            Language.loadMod(modId.group(1));
            // One class list per mod file is scanned twice, so every @Mod constructor has run
            // before any subscriber is registered.
            List<Class<?>> classes = modClasses(url);
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                // A class is built only if its @Mod value equals this file's id and its dist list
                // includes CLIENT.
                if (mod != null && mod.value().equals(modId.group(1)) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                    // The first public constructor is used. Each parameter is filled by type:
                    // IEventBus gets the mod bus, Dist gets CLIENT, and any other type gets the
                    // shared container.
                    Constructor<?> constructor = type.getConstructors()[0];
                    Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                            .map(parameter -> parameter == IEventBus.class ? modBus : parameter == Dist.class ? Dist.CLIENT : container)
                            .toArray();
                    constructor.newInstance(arguments);
                }
            }
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // Only modid and the value dists are checked before a class is registered on the
                // mod bus.
                if (subscriber != null && subscriber.modid().equals(modId.group(1)) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                    modBus.register(type);
                }
            }
        }
        // Posted once, after every mod is built and subscribed, with the same list that press
        // later searches.
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options.keyMappings));
        joinWorld();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Client commands go through the game bus, NeoForge.EVENT_BUS, not the mod bus that the
        // mod classes received.
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
        CommandSourceStack source = new CommandSourceStack();
        commands = line -> dispatcher.execute(line, source);
        // Each tick posts a new ClientTickEvent.Post on the game bus.
        tick = () -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Puts fresh level, player and game mode objects in place. Both boots call it before
     * registering commands, and "join" calls it again after "leave".
     */
    private void joinWorld() {
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft);
        minecraft.gameMode = new MultiPlayerGameMode();
    }

    /**
     * Picks the action from the first word, or from a leading /.
     */
    private void play(String line) throws Exception {
        String[] word = line.split("\\s+");
        LocalPlayer player = minecraft.player;
        // Null after "leave". Lines that need the player then throw NullPointerException, which
        // the catch below prints as an error line.
        Inventory inventory = player == null ? null : player.getInventory();
        // Taken before the line runs, so a screen opened or closed by any line, command or tick is
        // reported. "config" also passes it as the new screen's parent.
        Screen before = minecraft.gui.screen();
        try {
            switch (line.startsWith("/") ? "/" : word[0]) {
                case "/" -> commands.run(line.substring(1));
                case "tick" -> {
                    // "tick N" runs N ticks, 1 by default, and a count of 0 or less runs none.
                    // Each tick sleeps until TICK_MILLIS after the previous one.
                    for (int i = word.length > 1 ? Integer.parseInt(word[1]) : 1; i > 0; i--) {
                        Thread.sleep(Math.max(0, lastTick + TICK_MILLIS - System.currentTimeMillis()));
                        lastTick = System.currentTimeMillis();
                        tick.run();
                    }
                }
                case "leave" -> {
                    minecraft.level = null;
                    minecraft.player = null;
                    minecraft.gameMode = null;
                }
                case "join" -> joinWorld();
                case "key" -> press(word[1]);
                // Any name but jump means the attack key, so "hold attack" presses attack. The key
                // stays down across ticks until a "release" line.
                case "hold", "release" -> (word[1].equals("jump") ? minecraft.options.keyJump : minecraft.options.keyAttack)
                        .setDown(word[0].equals("hold"));
                // ground and water each set their own flag and clear the other. fallFlying is
                // ANDed with the line being "air", so ground or water ends gliding and air leaves
                // it as it was.
                case "ground", "air", "water" -> {
                    player.onGround = word[0].equals("ground");
                    player.inWater = word[0].equals("water");
                    player.fallFlying &= word[0].equals("air");
                }
                case "give" -> {
                    // "give SLOT ITEM [COUNT [DAMAGE]]" replaces the slot outright. Count defaults
                    // to 1 and damage to 0.
                    ItemStack stack = new ItemStack(item(word[2]), word.length > 3 ? Integer.parseInt(word[3]) : 1);
                    stack.setDamageValue(word.length > 4 ? Integer.parseInt(word[4]) : 0);
                    inventory.setItem(Integer.parseInt(word[1]), stack);
                }
                case "clear" -> inventory.setItem(Integer.parseInt(word[1]), ItemStack.EMPTY);
                // "use SLOT [N]" shrinks the stack by N, 1 by default. An empty slot is an error.
                case "use" -> stackIn(inventory, word[1]).shrink(word.length > 2 ? Integer.parseInt(word[2]) : 1);
                case "damage" -> {
                    ItemStack stack = stackIn(inventory, word[1]);
                    // An elytra wears down to its last point and stays; anything else breaks.
                    stack.setDamageValue(Math.min(stack.getDamageValue() + Integer.parseInt(word[2]),
                            stack.is(Items.ELYTRA) ? stack.getMaxDamage() - 1 : stack.getMaxDamage()));
                    // For example, an iron helmet with maximum 165 hit for 165 reaches 165 >= 165
                    // and is shrunk away. An elytra is capped one below its maximum and never gets
                    // here.
                    if (stack.getDamageValue() >= stack.getMaxDamage()) {
                        stack.shrink(1);
                    }
                }
                case "select" -> inventory.setSelectedSlot(Integer.parseInt(word[1]));
                case "target" -> target(word);
                case "inv" -> printInventory(player);
                // Under NeoForge this builds the mod's config screen on top of the current one,
                // and orElseThrow fails when no factory was registered.
                case "config" -> minecraft.gui.setScreen(container == null ? null
                        : container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(minecraft, before));
                case "screen" -> screenshot(word.length > 1 ? Path.of(word[1]) : null);
                // These lines go to the open screen. "press" is a screen key, unlike "key", which
                // taps a key mapping.
                case "click", "drag", "up", "scroll", "type", "press" -> screenInput(word, line);
                default -> out.println("unknown: " + line);
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            out.println("error: " + e.getMessage());
        }
        Screen after = minecraft.gui.screen();
        // Screens are compared by identity, so a new screen with the same title is still reported.
        if (after != before) {
            out.println("[screen] " + (after == null ? "closed" : after.getTitle().getString()));
        }
    }

    /**
     * The first key mapping in list order whose name ends with the text is pressed and released
     * within one line, so no tick sees it held.
     */
    private void press(String name) {
        KeyMapping key = minecraft.options.keyMappings.stream().filter(k -> k.getName().endsWith(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key mapping ends in " + name));
        key.setDown(true);
        key.setDown(false);
    }

    /**
     * Refuses an empty slot, so "use" and "damage" print an error instead of acting on
     * ItemStack.EMPTY.
     */
    private static ItemStack stackIn(Inventory inventory, String slot) {
        ItemStack stack = inventory.getItem(Integer.parseInt(slot));
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("slot " + slot + " is empty");
        }
        return stack;
    }

    /**
     * An id that finds no item throws IllegalArgumentException, which play prints as an error
     * line.
     */
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(id))
                .orElseThrow(() -> new IllegalArgumentException("no item " + id));
    }

    /**
     * A block target leaves an entity already picked in place, as the game's crosshair pick may.
     */
    private void target(String[] word) {
        // Cleared first, so a failed block lookup leaves no hit result from an earlier target.
        minecraft.hitResult = null;
        if (word[1].equals("block")) {
            // Every block target goes to this same position, replacing the last one.
            BlockPos pos = new BlockPos(0, 64, 0);
            // The item must be a BlockItem. Bread, for example, fails the cast, and the
            // ClassCastException prints as an error line.
            minecraft.level.setBlock(pos, ((BlockItem) item(word[2])).getBlock().defaultBlockState());
            minecraft.hitResult = new BlockHitResult(pos);
        } else if (word[1].equals("entity")) {
            Mob mob = new Mob() { };
            minecraft.hitResult = new EntityHitResult(mob);
            // An entity target sets both the hit result and the crosshair pick.
            minecraft.crosshairPickEntity = mob;
        } else {
            // Any other kind also clears the pick, which together with the reset above leaves no
            // target at all.
            minecraft.crosshairPickEntity = null;
        }
    }

    /**
     * Prints the selected slot and gliding state, then every non-empty slot from 0 through the
     * offhand, using the stack's own text such as "1 minecraft:elytra".
     */
    private void printInventory(LocalPlayer player) {
        Inventory inventory = player.getInventory();
        out.println("selected " + inventory.getSelectedSlot() + ", " + (player.fallFlying ? "gliding" : "not gliding"));
        for (int slot = 0; slot <= Inventory.SLOT_OFFHAND; slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                out.println("  " + slot + (slot >= 36 ? " " + SLOT_NAMES[slot - 36] : "") + ": " + inventory.getItem(slot));
            }
        }
    }

    /**
     * Renders the open screen off-screen at Gui.WIDTH by Gui.HEIGHT with the last pointer
     * position. It lists every text drawn and writes a PNG only when a path was given.
     */
    private void screenshot(Path file) throws IOException {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            out.println("no screen open");
            return;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        screen.extractRenderState(graphics, mouseX, mouseY, 0);
        var image = graphics.finish();
        out.println("screen " + screen.getTitle().getString() + " (" + Gui.WIDTH + "x" + Gui.HEIGHT + "):");
        graphics.texts().forEach(text -> out.println("  " + text));
        if (file != null) {
            ImageIO.write(image, "png", file.toFile());
            out.println("saved " + file);
        }
    }

    private void screenInput(String[] word, String line) {
        // Every pointer or key line needs an open screen. Without one it prints a notice and no
        // pointer state changes.
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            out.println("no screen open");
            return;
        }
        switch (word[0]) {
            case "click" -> {
                mouseX = Integer.parseInt(word[1]);
                mouseY = Integer.parseInt(word[2]);
                // "click X Y [BUTTON]" stores the position and button, 0 by default, for later
                // drag and up lines.
                mouseButton = word.length > 3 ? Integer.parseInt(word[3]) : 0;
                screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, mouseButton), false);
            }
            case "drag" -> {
                int x = Integer.parseInt(word[1]);
                int y = Integer.parseInt(word[2]);
                // Deltas run from the last click or drag. For example, "click 10 10" then "drag 15
                // 12" passes 5 and 2, and 15,12 becomes the base for the next drag.
                screen.mouseDragged(new MouseButtonEvent(x, y, mouseButton), x - mouseX, y - mouseY);
                mouseX = x;
                mouseY = y;
            }
            // Releases at the stored position, with the stored button unless one is given.
            case "up" -> screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, word.length > 1 ? Integer.parseInt(word[1]) : mouseButton));
            // "scroll X Y AMOUNT" passes 0 and then AMOUNT as the last two arguments.
            case "scroll" -> screen.mouseScrolled(Integer.parseInt(word[1]), Integer.parseInt(word[2]), 0, Double.parseDouble(word[3]));
            // Sends everything after "type " one character at a time. "type hello world" types
            // "hello world", inner space included.
            case "type" -> line.substring(5).chars().forEach(c -> screen.charTyped((char) c));
            // "press NAME" turns enter, esc and backspace into the key codes keyPressed receives.
            // Any other name is an error.
            default -> screen.keyPressed(new KeyEvent(switch (word[1]) {
                case "enter" -> 257;
                case "esc" -> 256;
                case "backspace" -> 259;
                default -> throw new IllegalArgumentException("press enter|esc|backspace");
            }));
        }
    }

    /**
     * Returns every copy of the resource the class loader can see, one per mod file, in the
     * loader's order.
     */
    private static List<URL> resources(String name) throws IOException {
        return java.util.Collections.list(GameHost.class.getClassLoader().getResources(name));
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Every class in the mod file that holds this mods.toml, a directory or a jar.
     */
    private static List<Class<?>> modClasses(URL modsToml) throws Exception {
        URI uri = modsToml.toURI();
        // Inside a jar the root is that jar's own file system. From a directory it is two levels
        // above the file, so classes/META-INF/neoforge.mods.toml gives classes.
        Path root = uri.getScheme().equals("jar")
                ? FileSystems.newFileSystem(URI.create(uri.toString().split("!")[0]), Map.of()).getPath("/")
                : Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Sorting fixes the order of the list, and so the order in which @Mod constructors
            // run.
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                // A relative path such as a/b/C.class becomes the binary name a.b.C. Nested
                // classes keep their $ and load too.
                String name = root.relativize(file).toString().replace(".class", "").replace(file.getFileSystem().getSeparator(), ".");
                // Loaded without initialising, so static initialisers wait until a class is first
                // used.
                classes.add(Class.forName(name, false, GameHost.class.getClassLoader()));
            }
        }
        return classes;
    }

    @FunctionalInterface
    private interface CommandRunner {
        int run(String line) throws CommandSyntaxException;
    }
}
