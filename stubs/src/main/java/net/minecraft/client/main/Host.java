// Stand-in for the host's main (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ServerboundPlayChannelEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.ClientAsset;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** The headless game: one per JVM (the mod registers static handlers). Every command's output goes to stdout and back to the caller. */
public final class Host {
    private static Host instance;
    private static final String[] SCREEN_PACKAGES = {"dev.galtevik.client.screen.", "net.minecraft.client.gui.screens.",
        "net.minecraft.client.gui.screens.options.", "net.minecraft.client.gui.screens.multiplayer.", "net.minecraft.client.gui.screens.worldselection.",
        "net.minecraft.client.gui.screens.inventory.", "net.minecraft.client.gui.screens.achievement.", "net.minecraft.client.gui.screens.advancements.",
        "net.minecraft.client.gui.screens.packs.", "net.minecraft.client.gui.screens.social.", "net.minecraft.client.gui.screens.telemetry."};
    private static final Map<String, Integer> KEYS = new LinkedHashMap<>(Map.ofEntries(Map.entry("enter", 40), Map.entry("return", 40),
        Map.entry("escape", 41), Map.entry("esc", 41), Map.entry("backspace", 42), Map.entry("tab", 43), Map.entry("space", 44), Map.entry("minus", 45),
        Map.entry("equals", 46), Map.entry("comma", 54), Map.entry("period", 55), Map.entry("slash", 56), Map.entry("home", 74), Map.entry("pageup", 75),
        Map.entry("delete", 76), Map.entry("end", 77), Map.entry("pagedown", 78), Map.entry("right", 79), Map.entry("left", 80), Map.entry("down", 81),
        Map.entry("up", 82), Map.entry("ctrl", 224), Map.entry("lctrl", 224), Map.entry("shift", 225), Map.entry("lshift", 225), Map.entry("alt", 226),
        Map.entry("lalt", 226), Map.entry("rctrl", 228), Map.entry("rshift", 229), Map.entry("ralt", 230)));
    private static final Map<Integer, Integer> MODIFIERS = Map.of(225, 0x1, 229, 0x2, 224, 0x40, 228, 0x80, 226, 0x100, 230, 0x200, 227, 0x400, 231, 0x800);

    private final Minecraft mc;
    private final PrintStream out;
    private static volatile ByteArrayOutputStream capture;
    private final Set<Integer> held = new HashSet<>();
    private final Map<String, Entity> named = new LinkedHashMap<>();
    private double mouseX, mouseY;
    private int screenStart;

    private Host(Minecraft mc, PrintStream out) { this.mc = mc; this.out = out; }

    public Minecraft mc() { return mc; }

    /** The game's own calls into the host: a finished connection joins ADDRESS as the join command does; a screenshot is the shot command's frame. */
    public static void connect(String address) { instance.join(address); }
    public static void screenshot(File file) throws Exception { instance.shot(file); }

    static synchronized Host start(String gameDir, Window window, User user) {
        if (instance != null) return instance;
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { console.write(b); ByteArrayOutputStream c = capture; if (c != null) c.write(b); }
            @Override public void write(byte[] b, int off, int len) { console.write(b, off, len); ByteArrayOutputStream c = capture; if (c != null) c.write(b, off, len); }
            @Override public void flush() { console.flush(); }
        }, true, StandardCharsets.UTF_8));
        File dir = new File(gameDir).getAbsoluteFile();
        dir.mkdirs();
        FabricLoader.setGameDir(dir.toPath());
        instance = new Host(new Minecraft(dir, window, user), System.out);
        instance.boot();
        return instance;
    }

    private void boot() {
        FabricLoader loader = FabricLoader.getInstance();
        loadLang("minecraft"); // the stand-in's few game texts (stubs/src/main/resources)
        for (FabricLoader.ModContainer m : loader.getAllMods()) loadLang(m.metadata().id());
        ClientPlayNetworking.connection = this::sent;
        try { loader.runClientEntrypoints(); } catch (ReflectiveOperationException e) { throw new IllegalStateException("client entry point failed", e); }
        mc.options.keyMappings = java.util.stream.Stream.concat(Arrays.stream(mc.options.keyMappings), net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper.mappings().stream()).toArray(KeyMapping[]::new);
        mc.options.load(); // options.txt, once the mod's key mappings are in the list
        mc.getLanguageManager().setSelected(mc.options.languageCode);
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(mc);
        mc.gui.setScreen(new TitleScreen());
        mc.runTasks();
        out.println("started " + loader.getAllMods().stream().map(m -> m.metadata().id() + " " + m.metadata().version().getFriendlyString()).toList() + " in " + mc.gameDirectory);
    }

    private static void loadLang(String namespace) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                .forEach(e -> TranslatableContents.LANG.put(e.getKey(), e.getValue().getAsString()));
        } catch (Exception e) {
            throw new IllegalStateException("lang file of " + namespace, e);
        }
    }

    /** Runs one command line; returns everything printed while it ran (also printed to stdout). */
    public synchronized String exec(String line) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        capture = buf;
        try {
            run(line.strip());
            mc.runTasks();
        } catch (Refused r) {
            out.println("error: " + r.getMessage());
        } catch (Throwable t) {
            out.println("error: " + t);
            StackTraceElement[] st = t.getStackTrace();
            for (int i = 0; i < Math.min(8, st.length); i++) out.println("    at " + st[i]);
            for (Throwable c = t.getCause(); c != null; c = c.getCause()) out.println("  caused by: " + c + (c.getStackTrace().length > 0 ? " at " + c.getStackTrace()[0] : ""));
        } finally {
            out.flush();
            capture = null;
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private void run(String line) throws Exception {
        if (line.isEmpty()) return;
        String[] a = line.split("\\s+");
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).strip();
        switch (a[0]) {
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick(); }
            case "key" -> key(a[1]);
            case "hold" -> press(code(a[1]), true);
            case "release" -> press(code(a[1]), false);
            case "click" -> click(num(a[1]), num(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
            case "drag" -> drag(num(a[1]), num(a[2]), num(a[3]), num(a[4]), a.length > 5 ? Integer.parseInt(a[5]) : 1);
            case "scroll" -> scroll(num(a[1]), num(a[2]), num(a[3]));
            case "type" -> { Screen s = need(mc.gui.screen(), "no screen"); rest.codePoints().forEach(s::charTyped); }
            case "open" -> open(a[1], Arrays.copyOfRange(a, 2, a.length), rest.substring(a[1].length()).strip());
            case "render" -> render();
            case "shot" -> shot(new File(rest));
            case "join" -> join(a.length > 1 ? a[1] : null);
            case "leave" -> leave();
            case "register" -> register(Identifier.parse(a[1]));
            case "payload" -> payload(Identifier.parse(a[1]), rest.substring(a[1].length()).strip());
            case "chat" -> chat(rest);
            case "pos" -> { need(mc.player, "no world").setPos(num(a[1]), num(a[2]), num(a[3])); }
            case "block" -> block(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])), Identifier.parse(a[4]));
            case "entity" -> entity(Identifier.parse(a[1]), a[2], num(a[3]), num(a[4]), num(a[5]));
            case "aim" -> aim(a);
            case "use" -> use(a[1]);
            case "item" -> {
                Identifier id = Identifier.parse(a[2]);
                if (!id.equals(BuiltInRegistries.ITEM.getKey(BuiltInRegistries.ITEM.getValue(id)))) throw new Refused("unknown item " + id);
                need(mc.player, "no world").getInventory().setItem(Integer.parseInt(a[1]), new ItemStack(BuiltInRegistries.ITEM.getValue(id), a.length > 3 ? Integer.parseInt(a[3]) : 1));
                if (a.length > 4) mc.player.getInventory().getItem(Integer.parseInt(a[1])).setDamageValue(Integer.parseInt(a[4]));
            }
            case "health" -> need(mc.player, "no world").setHealth(Float.parseFloat(a[1]));
            case "effect" -> effect(a);
            case "latency" -> need(need(mc.connection, "not in a world").getPlayerInfo(a[1]), "no player " + a[1] + " in the tab list").latency = Integer.parseInt(a[2]);
            case "fps" -> mc.fps = Integer.parseInt(a[1]);
            case "commands" -> {
                ClientPacketListener connection = need(mc.connection, "not in a world");
                connection.commands = new com.mojang.brigadier.CommandDispatcher<>();
                for (int i = 1; i < a.length; i++) connection.commands.getRoot().addChild(new com.mojang.brigadier.tree.CommandNode<>(a[i]));
            }
            case "advancement" -> advancement(a, rest);
            case "stat" -> stat(a[1], Integer.parseInt(a[2]));
            case "screen" -> out.println("screen " + name(mc.gui.screen()));
            case "quit" -> { mc.stop(); out.println("bye"); }
            default -> out.println("unknown command " + a[0] + "; commands: tick [N], key|hold|release K, click X Y [B], drag X1 Y1 X2 Y2 [B], scroll X Y N, type TEXT, "
                + "open CLASS [ARGS], render, shot FILE, join [ADDRESS], leave, register CHANNEL, payload CHANNEL TEXT, chat TEXT, pos X Y Z, block X Y Z ID, "
                + "entity TYPE NAME X Y Z, aim block X Y Z|entity NAME|none, use NAME, item SLOT ID [COUNT] [DAMAGE], health N, effect ID SECONDS [AMPLIFIER], "
                + "latency NAME MS, fps N, commands NAME..., advancement ID TITLE [done], stat TYPE:ID N, screen, quit");
        }
    }

    /** The host refuses a command (no screen, no world, unknown name): printed without a stack trace. */
    private static final class Refused extends RuntimeException { Refused(String message) { super(message, null, false, false); } }

    private static <T> T need(T value, String what) { if (value == null) throw new Refused(what); return value; }
    private static double num(String s) { return Double.parseDouble(s); }
    private static String name(Object o) { return o == null ? "none" : o.getClass().getSimpleName(); }

    private void tick() {
        // The local player's previous position is where it stood before this tick's moves (the speed HUD reads the difference).
        if (mc.player != null) { mc.player.xo = mc.player.getX(); mc.player.yo = mc.player.getY(); mc.player.zo = mc.player.getZ(); }
        Gizmos.drawn().clear(); // the world's shapes are drawn anew each tick; frames until the next one show these
        mc.runTasks();
        if (mc.singleplayerServer != null) mc.singleplayerServer.runTasks();
        if (mc.gui.screen() != null) mc.gui.screen().tick();
        // Only END_CLIENT_TICK fires; Fabric's START_CLIENT_TICK, which the game fires at the
        // start of each tick, never fires here.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    // ---- keys and mouse ----

    private static int code(String k) {
        String s = k.toLowerCase();
        if (s.matches("\\d+")) return Integer.parseInt(s);
        if (s.matches("[a-z]")) return 4 + s.charAt(0) - 'a';
        if (s.matches("f([1-9]|1[0-2])")) return 57 + Integer.parseInt(s.substring(1));
        return need(KEYS.get(s), "unknown key " + k + " (names: a..z, f1..f12, " + String.join(", ", KEYS.keySet()) + ", or an SDL scancode)");
    }

    private int modifiers() { int m = 0; for (int k : held) m |= MODIFIERS.getOrDefault(k, 0); return m; }

    /** key K or key ctrl+K: press and release, the modifiers held around it. */
    private void key(String spec) throws Exception {
        String[] parts = spec.split("\\+");
        for (int i = 0; i < parts.length - 1; i++) press(code(parts[i]), true);
        int k = code(parts[parts.length - 1]);
        press(k, true);
        press(k, false);
        for (int i = parts.length - 2; i >= 0; i--) press(code(parts[i]), false);
    }

    /** With a screen open the press goes to the screen (key mappings only see the key as held); without one, to the key mappings. */
    private void press(int code, boolean down) throws Exception {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
        if (down) held.add(code); else held.remove(code);
        if (down && mc.options.keyScreenshot.matches(new KeyEvent(code, code, 0))) {
            // The screenshot key saves the frame as screenshots/<date>.png (_1, _2... when taken within the same second).
            String date = new java.text.SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new java.util.Date());
            File file = new File(mc.gameDirectory, "screenshots/" + date + ".png");
            for (int i = 1; file.exists(); i++) file = new File(mc.gameDirectory, "screenshots/" + date + "_" + i + ".png");
            shot(file);
        }
        Screen screen = mc.gui.screen();
        if (!down || screen == null) KeyMapping.set(key, down); else KeyMapping.hold(key, true);
        if (!down) return;
        if (screen != null) screen.keyPressed(new KeyEvent(code, code, modifiers()));
        else if (code == 41 && mc.level != null) mc.gui.setScreen(new PauseScreen(true));
    }

    private void move(double x, double y) {
        double s = mc.getWindow().getGuiScale();
        mc.mouseHandler.onMove(mc.getWindow().handle(), x * s, y * s, (x - mouseX) * s, (y - mouseY) * s);
        mouseX = x; mouseY = y;
    }

    private void click(double x, double y, int button) {
        Screen screen = mc.gui.screen();
        move(x, y);
        frame(); // as the game draws every frame: a click uses the hit areas of the frame before it
        mc.mouseHandler.onButton(mc.getWindow().handle(), new MouseButtonInfo(button, modifiers()), 1);
        // Without a screen a left click attacks the entity aimed at, as the game asks AttackEntityCallback first;
        // aimed at a block it starts breaking it in a tick with the attack key down (AttackBlockCallback first).
        if (button == 1 && screen == null && mc.hitResult instanceof EntityHitResult hit)
            AttackEntityCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, hit.getEntity(), hit);
        else if (button == 1 && screen == null && mc.hitResult instanceof BlockHitResult hit) {
            AttackBlockCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, hit.getBlockPos(), hit.getDirection());
            tick();
        }
        if (screen == null) frame(); // and in the world one with the button down
        mc.mouseHandler.onButton(mc.getWindow().handle(), new MouseButtonInfo(button, modifiers()), 0);
    }

    private void drag(double x0, double y0, double x1, double y1, int button) {
        Screen screen = need(mc.gui.screen(), "no screen");
        MouseButtonInfo info = new MouseButtonInfo(button, modifiers());
        move(x0, y0);
        frame();
        mc.mouseHandler.onButton(mc.getWindow().handle(), info, 1);
        for (int i = 1; i <= 5; i++) {
            double px = mouseX, py = mouseY;
            move(x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
            if (mc.gui.screen() == screen) screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, info), mouseX - px, mouseY - py);
        }
        mc.mouseHandler.onButton(mc.getWindow().handle(), info, 0);
    }

    private void scroll(double x, double y, double amount) {
        move(x, y);
        Screen screen = mc.gui.screen();
        frame();
        if (screen != null) screen.mouseScrolled(x, y, 0, amount);
        else if (mc.player != null) mc.player.getInventory().setSelectedSlot(Math.floorMod(mc.player.getInventory().getSelectedSlot() - (int) Math.signum(amount), 9));
    }

    // ---- screens ----

    private void open(String cls, String[] args, String rest) throws Exception {
        if (cls.equals("none")) { mc.gui.setScreen(null); return; }
        Class<?> type = null;
        for (String p : cls.contains(".") ? new String[] {""} : SCREEN_PACKAGES) {
            try { type = Class.forName(p + cls); break; } catch (ClassNotFoundException ignored) { }
        }
        if (type == null || !Screen.class.isAssignableFrom(type)) throw new Refused("no screen class " + cls);
        List<Constructor<?>> cs = new ArrayList<>(Arrays.asList(type.getConstructors()));
        cs.sort(Comparator.comparingInt(c -> (c.getParameterCount() < Math.min(args.length, 1) ? 100 : 0) + c.getParameterCount()));
        if (cs.isEmpty()) throw new Refused(cls + " has no public constructor");
        Constructor<?> c = cs.getFirst();
        Deque<String> tokens = new ArrayDeque<>(Arrays.asList(args));
        Object[] values = new Object[c.getParameterCount()];
        for (int i = 0; i < values.length; i++) values[i] = arg(c.getParameterTypes()[i], tokens, rest);
        mc.gui.setScreen((Screen) c.newInstance(values));
    }

    /** A constructor argument from the next tokens: "null", a parent screen (the open one), names, numbers, JSON; else built from its smallest constructor. */
    private Object arg(Class<?> t, Deque<String> tokens, String rest) throws Exception {
        if ("null".equals(tokens.peek())) { tokens.poll(); return null; }
        if (Screen.class.isAssignableFrom(t)) return mc.gui.screen();
        if (t == JsonObject.class) { tokens.clear(); return JsonParser.parseString(rest).getAsJsonObject(); }
        if (t == net.minecraft.client.Options.class) return mc.options;
        if (t == java.util.Optional.class) return java.util.Optional.empty();
        if (t == net.minecraft.stats.StatsCounter.class && mc.player != null) return mc.player.getStats();
        if (t == net.minecraft.client.multiplayer.ClientAdvancements.class && mc.player != null) return mc.player.connection.getAdvancements();
        String tok = tokens.poll();
        if (t == String.class) return tok == null ? "Steve" : tok;
        if (t == int.class) return tok == null ? 0 : Integer.parseInt(tok);
        if (t == boolean.class) return Boolean.parseBoolean(tok);
        if (t == double.class) return tok == null ? 0.0 : Double.parseDouble(tok);
        if (t == float.class) return tok == null ? 0f : Float.parseFloat(tok);
        if (t == Component.class) return Component.literal(tok == null ? "" : tok);
        if (t == UUID.class) return tok == null ? (mc.player != null ? mc.player.getUUID() : UUID.randomUUID()) : named.containsKey(tok) ? named.get(tok).getUUID()
            : tok.length() == 36 ? UUID.fromString(tok) : offline(tok);
        if (Entity.class.isAssignableFrom(t)) {
            if (tok == null && t.isInstance(mc.player)) return mc.player;
            for (Entity e : named.values()) if (t.isInstance(e) && (tok == null || named.get(tok) == e)) return e;
            throw new Refused("no " + t.getSimpleName() + (tok == null ? "" : " named " + tok) + " (entity TYPE NAME X Y Z)");
        }
        if (BlockEntity.class.isAssignableFrom(t) && tok != null && mc.level != null) {
            BlockEntity be = mc.level.getBlockEntity(new BlockPos(Integer.parseInt(tok), Integer.parseInt(tokens.poll()), Integer.parseInt(tokens.poll())));
            if (t.isInstance(be)) return be;
            throw new Refused("no " + t.getSimpleName() + " there (block X Y Z ID)");
        }
        if (tok != null) tokens.push(tok);
        Constructor<?> c = Arrays.stream(t.getConstructors()).min(Comparator.comparingInt(Constructor::getParameterCount))
            .orElseThrow(() -> new Refused("cannot make a " + t.getSimpleName()));
        Object[] values = new Object[c.getParameterCount()];
        for (int i = 0; i < values.length; i++) values[i] = arg(c.getParameterTypes()[i], tokens, rest);
        return c.newInstance(values);
    }

    // ---- drawing ----

    /** Prints each text and tooltip drawn, with its position (GUI pixels), then the world's shapes (Gizmos) of the last tick; the open screen's part follows a "-- ClassName" line. */
    private void render() {
        List<GuiGraphicsExtractor.Op> ops = frame().ops();
        for (int i = 0; i <= ops.size(); i++) {
            if (i == screenStart) {
                for (Gizmos.Shape s : Gizmos.drawn()) out.println("gizmo " + s.kind() + " " + s.at() + (s.text().isEmpty() ? "" : " " + s.text()));
            }
            if (i == screenStart && mc.gui.screen() != null) out.println("-- " + name(mc.gui.screen()));
            if (i == ops.size()) break;
            GuiGraphicsExtractor.Op op = ops.get(i);
            if (op.kind().equals("text") || op.kind().equals("tooltip")) out.println(op.kind() + " " + Math.round(op.x0()) + "," + Math.round(op.y0()) + " " + op.text().replace("\n", " | "));
        }
    }

    /** One frame: the HUD when a world is joined, then the open screen over it. */
    private GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        if (mc.level != null) for (HudElementRegistry.Entry e : HudElementRegistry.elements()) e.element().render(g, mc.getDeltaTracker());
        Screen screen = mc.gui.screen();
        screenStart = g.ops().size();
        if (screen != null) {
            g.nextStratum();
            screen.extractBackground(g, (int) mouseX, (int) mouseY, 1f);
            screen.extractRenderState(g, (int) mouseX, (int) mouseY, 1f);
        }
        return g;
    }

    /** Fills, gradients, text and tooltips as blocks (a block per glyph), at window size; sprites and items stay blank. */
    private void shot(File file) throws Exception {
        GuiGraphicsExtractor g = frame();
        int s = mc.getWindow().getGuiScale(), w = g.guiWidth() * s, h = g.guiHeight() * s;
        int[] px = new int[w * h];
        Arrays.fill(px, 0xFF000000);
        Deque<int[]> clips = new ArrayDeque<>();
        clips.push(new int[] {0, 0, w, h});
        for (GuiGraphicsExtractor.Op op : g.ops()) {
            int x0 = Math.round(op.x0() * s), y0 = Math.round(op.y0() * s), x1 = Math.round(op.x1() * s), y1 = Math.round(op.y1() * s);
            switch (op.kind()) {
                case "scissor" -> { int[] c = clips.peek(); clips.push(new int[] {Math.max(c[0], x0), Math.max(c[1], y0), Math.min(c[2], x1), Math.min(c[3], y1)}); }
                case "unscissor" -> { if (clips.size() > 1) clips.pop(); }
                case "fill" -> rect(px, w, clips.peek(), x0, y0, x1, y1, op.color(), op.color());
                case "gradient" -> rect(px, w, clips.peek(), x0, y0, x1, y1, op.color(), op.color2());
                case "text" -> glyphs(px, w, clips.peek(), op.text(), x0, y0, x1, y1, op.color());
                case "tooltip" -> {
                    String[] lines = op.text().split("\n");
                    int tw = Arrays.stream(lines).mapToInt(String::length).max().orElse(0) * 6 * s, ty = y0 - 12 * s;
                    rect(px, w, clips.getLast(), x0 + 12 * s - 3 * s, ty - 3 * s, x0 + 12 * s + tw + 3 * s, ty + lines.length * 10 * s + s, 0xF0100010, 0xF0100010);
                    for (int i = 0; i < lines.length; i++) glyphs(px, w, clips.getLast(), lines[i], x0 + 12 * s, ty + i * 10 * s, x0 + 12 * s + lines[i].length() * 6 * s, ty + i * 10 * s + 8 * s, -1);
                }
                default -> { }
            }
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(img, "png", file);
        out.println("shot " + file + " " + w + "x" + h);
    }

    private static void glyphs(int[] px, int w, int[] clip, String text, int x0, int y0, int x1, int y1, int color) {
        int n = text.codePointCount(0, text.length());
        if (n == 0) return;
        float cw = (x1 - x0) / (float) n;
        int i = 0;
        for (int cp : text.codePoints().toArray()) {
            if (!Character.isWhitespace(cp)) rect(px, w, clip, Math.round(x0 + i * cw), y0 + (y1 - y0) / 8, Math.round(x0 + (i + 0.8f) * cw), y1, color, color);
            i++;
        }
    }

    private static void rect(int[] px, int w, int[] clip, int x0, int y0, int x1, int y1, int top, int bottom) {
        int h = px.length / w;
        for (int y = Math.max(y0, Math.max(clip[1], 0)); y < Math.min(y1, Math.min(clip[3], h)); y++) {
            float f = y1 - y0 <= 1 ? 0 : (y - y0) / (float) (y1 - y0 - 1);
            int c = lerp(top, bottom, f), a = c >>> 24;
            for (int x = Math.max(x0, Math.max(clip[0], 0)); x < Math.min(x1, Math.min(clip[2], w)); x++) px[y * w + x] = lerp(px[y * w + x], c | 0xFF000000, a / 255f);
        }
    }

    private static int lerp(int c0, int c1, float f) {
        int r = 0;
        for (int sh = 0; sh < 32; sh += 8) r |= Math.round(((c0 >>> sh) & 255) * (1 - f) + ((c1 >>> sh) & 255) * f) << sh;
        return r;
    }

    // ---- world and server ----

    private void join(String address) {
        if (mc.level != null) leave();
        ClientPacketListener connection = new ClientPacketListener(new RegistryAccess());
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        UUID id = mc.getUser().getProfileId();
        LocalPlayer player = new LocalPlayer(level, id, mc.getUser().getName(), connection);
        level.addEntity(player);
        connection.players.put(id, info(id, mc.getUser().getName()));
        if (address != null) mc.currentServer = new ServerData(address, address, ServerData.Type.OTHER);
        else {
            ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
            mc.singleplayerServer = new IntegratedServer("World", overworld);
            mc.singleplayerServer.getPlayerList().players.put(id, new ServerPlayer(overworld, id, mc.getUser().getName()));
        }
        mc.level = level;
        mc.player = player;
        mc.connection = connection;
        mc.gameMode = new MultiPlayerGameMode();
        named.clear();
        mc.gui.setScreen(null);
        out.println("joined " + (address == null ? "singleplayer world" : address));
        // Only JOIN fires; Fabric's INIT, which the game fires first when it sets up the
        // connection, never fires here.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, mc);
    }

    /** The UUID an offline-mode server gives a player name. */
    private static UUID offline(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    private static PlayerInfo info(UUID id, String name) {
        return new PlayerInfo(new GameProfile(id, name), new PlayerSkin(new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve")), null, null, PlayerSkin.Model.WIDE, true), GameType.SURVIVAL);
    }

    private void leave() {
        need(mc.connection, "not in a world");
        mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
        named.clear();
    }

    private void register(Identifier channel) {
        ClientPlayNetworking.SERVER_CHANNELS.add(channel);
        if (mc.connection != null) ServerboundPlayChannelEvents.REGISTER.invoker().onChannelRegister(mc.connection, ClientPlayNetworking::send, mc, List.of(channel));
    }

    /** What the mod sends on a payload channel: the body as the codec writes it. */
    @SuppressWarnings("unchecked")
    private void sent(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) PayloadTypeRegistry.serverboundPlay().get(id);
        if (codec == null) { out.println("send payload " + id + " " + payload + " (no codec)"); return; }
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        // Nothing reaches a server: the encoded bytes are only printed, read as UTF-8 text, where
        // the game would send them in a packet.
        out.println("send payload " + id + " " + buf.toString(StandardCharsets.UTF_8));
    }

    private void payload(Identifier channel, String body) {
        need(mc.connection, "not in a world");
        StreamCodec<? super ByteBuf, ? extends CustomPacketPayload> codec = need(PayloadTypeRegistry.clientboundPlay().get(channel), "no payload type registered for " + channel);
        // The body's UTF-8 bytes are decoded as the whole payload, where the game decodes the
        // bytes of the server's packet.
        CustomPacketPayload p = codec.decode(Unpooled.wrappedBuffer(body.getBytes(StandardCharsets.UTF_8)));
        if (!ClientPlayNetworking.receive(p)) out.println("no receiver for " + channel);
    }

    /** A system line, or "<Name> text" as a player's chat message. */
    private void chat(String text) {
        Component message = Component.literal(text);
        if (text.matches("<[^>]+> .*")) {
            String who = text.substring(1, text.indexOf('>'));
            UUID id = named.get(who) != null ? named.get(who).getUUID() : mc.player != null && mc.getUser().getName().equals(who) ? mc.player.getUUID() : offline(who);
            // The signed message is blank and the chat type null, where the game passes the
            // received message and its bound chat type.
            ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(message, new PlayerChatMessage(), new GameProfile(id, who), null, Instant.now());
        } else ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
        // Always added: Fabric's ALLOW_CHAT and ALLOW_GAME events, which in the game can drop a
        // message before it shows, are never asked here.
        mc.gui.hud.getChat().addClientSystemMessage(message);
    }

    private void block(BlockPos pos, Identifier id) {
        ClientLevel level = need(mc.level, "no world");
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (!id.equals(BuiltInRegistries.BLOCK.getKey(block))) throw new Refused("unknown block " + id);
        boolean fresh = !level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
        level.setBlock(pos, block.defaultBlockState());
        // Only command blocks get a block entity; the game makes one for every block that has one.
        if (block instanceof CommandBlock) level.setBlockEntity(new CommandBlockEntity(pos, block.defaultBlockState()));
        if (fresh) ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, level.getChunk(pos.getX() >> 4, pos.getZ() >> 4));
    }

    private void entity(Identifier type, String name, double x, double y, double z) {
        ClientLevel level = need(mc.level, "no world");
        Entity e = switch (type.getPath()) {
            case "player" -> {
                UUID id = offline(name);
                mc.connection.players.put(id, info(id, name));
                yield new AbstractClientPlayer(level, id, name);
            }
            case "armor_stand" -> new ArmorStand(level);
            case "tnt" -> new PrimedTnt(level, 80);
            case "tnt_minecart" -> new MinecartTNT(level);
            case "command_block_minecart" -> new MinecartCommandBlock(level);
            default -> throw new Refused("entity types: player, armor_stand, tnt, tnt_minecart, command_block_minecart");
        };
        e.setPos(x, y, z);
        e.xo = x; e.yo = y; e.zo = z;
        level.addEntity(e);
        named.put(name, e);
    }

    private void aim(String[] a) {
        need(mc.level, "no world");
        // Set by hand and kept until the next aim command, where the game works out its hit result
        // from the camera every frame.
        mc.hitResult = switch (a[1]) {
            case "block" -> { BlockPos p = new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])); yield new BlockHitResult(Vec3.atCenterOf(p), Direction.UP, p, false); }
            case "entity" -> new EntityHitResult(need(named.get(a[2]), "no entity " + a[2]));
            default -> null;
        };
    }

    /** The server adds a mob effect to the local player (a new one replaces the same effect); SECONDS may be "infinite". */
    @SuppressWarnings("unchecked")
    private void effect(String[] a) throws IllegalAccessException {
        LocalPlayer player = need(mc.player, "no world");
        Identifier id = Identifier.parse(a[1]);
        java.lang.reflect.Field f = Arrays.stream(net.minecraft.world.effect.MobEffects.class.getFields())
            .filter(x -> Identifier.withDefaultNamespace(x.getName().toLowerCase(java.util.Locale.ROOT)).equals(id)).findFirst().orElseThrow(() -> new Refused("unknown effect " + id));
        net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect = (net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>) f.get(null);
        player.getActiveEffects().removeIf(e -> e.getEffect().equals(effect));
        player.getActiveEffects().add(new net.minecraft.world.effect.MobEffectInstance(effect, a[2].equals("infinite") ? -1 : Integer.parseInt(a[2]) * 20, a.length > 3 ? Integer.parseInt(a[3]) : 0));
    }

    /** The server sends an advancement as a root node (a task with a compass icon) and its progress, done or not. */
    private void advancement(String[] a, String rest) {
        boolean done = a.length > 3 && a[a.length - 1].equals("done");
        String title = rest.substring(a[1].length(), rest.length() - (done ? 4 : 0)).strip();
        DisplayInfo display = new DisplayInfo(new ItemStackTemplate(net.minecraft.world.item.Items.COMPASS, 1), Component.literal(title), Component.empty(), AdvancementType.TASK);
        AdvancementHolder holder = new AdvancementHolder(Identifier.parse(a[1]), new Advancement(java.util.Optional.of(display), new AdvancementRequirements(1)));
        need(mc.player, "no world").connection.getAdvancements().update(new AdvancementNode(holder, 0, 0, List.of()), new AdvancementProgress(done ? 1 : 0, 1));
    }

    /** The server's value of a statistic, named TYPE:ID as the game names it ("minecraft." may lead either part), e.g. custom:jump, mined:stone, killed:zombie. */
    private void stat(String name, int value) {
        String[] p = name.replace("minecraft.", "").split(":", 2);
        Identifier id = Identifier.parse(p.length < 2 ? "" : p[1].replaceFirst("\\.", ":"));
        Stat<?> stat = switch (p[0]) {
            case "custom" -> Stats.CUSTOM.contains(id) ? Stats.CUSTOM.get(id) : null;
            case "mined" -> Stats.BLOCK_MINED.get(known(BuiltInRegistries.BLOCK, id));
            case "crafted" -> Stats.ITEM_CRAFTED.get(known(BuiltInRegistries.ITEM, id));
            case "used" -> Stats.ITEM_USED.get(known(BuiltInRegistries.ITEM, id));
            case "picked_up" -> Stats.ITEM_PICKED_UP.get(known(BuiltInRegistries.ITEM, id));
            case "dropped" -> Stats.ITEM_DROPPED.get(known(BuiltInRegistries.ITEM, id));
            case "killed" -> Stats.ENTITY_KILLED.get(known(BuiltInRegistries.ENTITY_TYPE, id));
            case "killed_by" -> Stats.ENTITY_KILLED_BY.get(known(BuiltInRegistries.ENTITY_TYPE, id));
            default -> null;
        };
        need(mc.player, "no world").getStats().setValue(need(stat, "unknown statistic " + name + " (custom|mined|crafted|used|picked_up|dropped|killed|killed_by:ID)"), value);
    }

    private static <T> T known(net.minecraft.core.Registry<T> registry, Identifier id) {
        T value = registry.getValue(id);
        if (value == null || !id.equals(registry.getKey(value))) throw new Refused("unknown " + id);
        return value;
    }

    /** Right-click on an entity with shift held, as the game asks UseEntityCallback before interacting. */
    private void use(String name) {
        Entity target = need(named.get(name), "no entity " + name);
        InputConstants.Key shift = InputConstants.Type.KEYSYM.getOrCreate(225);
        KeyMapping.set(shift, true);
        try {
            EntityHitResult hit = new EntityHitResult(target);
            InteractionResult r = UseEntityCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, target, hit);
            if (r == InteractionResult.PASS) mc.gameMode.interact(mc.player, target, hit, InteractionHand.MAIN_HAND);
            out.println("use " + name + " -> " + r);
        } finally {
            KeyMapping.set(shift, false);
        }
    }
}
