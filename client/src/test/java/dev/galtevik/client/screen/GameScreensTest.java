package dev.galtevik.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.NetworkClient;
import dev.galtevik.client.net.NickIcons;
import dev.galtevik.client.ui.ChatStyle;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.InventoryStats;
import dev.galtevik.client.ui.InventoryTools;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.GraphicsPreset;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game's screens as the mod restyles them (GuiMixin would open them in place of the game's), and the chat, nick and inventory parts. */
class GameScreensTest {
    @TempDir static Path gameDir;
    static Host host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
        mc = host.mc();
    }

    private static String render() { return host.exec("render"); }

    private static String screen() { return host.exec("screen").strip().substring("screen ".length()); }

    /** Clicks the middle of the label where the screen last drew it (its last occurrence; the stand-in font is 6 px a character); returns what was printed. */
    private static String click(String label, int button) {
        String[] at = null;
        String frame = render();
        for (String line : frame.split("\n")) if (line.startsWith("text ") && line.endsWith(" " + label)) at = line.split(" ")[1].split(",");
        assertNotNull(at, label + "\n" + frame);
        return host.exec("click " + (Integer.parseInt(at[0]) + 3 * label.length()) + " " + (Integer.parseInt(at[1]) + 4) + " " + button);
    }

    private static String click(String label) { return click(label, 1); }

    private static KeyMapping key(String name) {
        return Arrays.stream(mc.options.keyMappings).filter(k -> k.getName().equals(name)).findFirst().orElseThrow();
    }

    /** A fresh options screen with the query typed into its search field. */
    private static void searchOptions(String query) {
        host.exec("open ModernOptionsScreen null");
        host.exec("click 40 52");
        host.exec("type " + query);
    }

    /** Search, then a switch, a cycle button (both ways, wrapping), a slider and a GalteVik switch change the settings. */
    @Test
    void optionsChangeTheSettings() {
        searchOptions("vignette");
        assertFalse(render().contains("Field of View"));
        click("Vignette");
        assertFalse(mc.options.vignette().get());

        searchOptions("graphics");
        mc.options.graphicsPreset().set(GraphicsPreset.FANCY);
        click("Graphics");
        click("Graphics");
        assertEquals(GraphicsPreset.FAST, mc.options.graphicsPreset().get());
        click("Graphics", 3);
        assertEquals(GraphicsPreset.FABULOUS, mc.options.graphicsPreset().get());

        // A slider takes a press only once a frame has seen the cursor over it: move there, draw, press at the track's left end.
        searchOptions("field of view");
        String row = render().lines().filter(l -> l.endsWith(" Field of View")).findFirst().orElseThrow();
        String at = "click 326 " + Integer.parseInt(row.split("[ ,]")[2]);
        host.exec(at);
        render();
        host.exec(at);
        assertEquals(30, mc.options.fov().get());

        searchOptions("wygląd menu");
        click("Nowoczesny wygląd m…");
        assertEquals("classic", GalteVikClient.config().uiStyle);
        click("Nowoczesny wygląd m…");
        assertEquals("modern", GalteVikClient.config().uiStyle);
        host.exec("open none");
    }

    /** A key takes the next key press (then works in game), a clash is shown, Escape unbinds, a right click binds the mouse, reset restores. */
    @Test
    void keybindsRebindAndReset() {
        KeyMapping menu = key("key.galtevik.menu"), actions = key("key.galtevik.actions"), xray = key("key.galtevik.xray");
        host.exec("open KeybindsScreen null");
        click("Right Shift");
        assertTrue(render().contains("> naciśnij klawisz <"));
        host.exec("key c");
        assertTrue(menu.same(key("key.galtevik.zoom")));
        assertTrue(render().contains("Ten sam klawisz: Zoom"));
        click("H");
        host.exec("key escape");
        assertTrue(actions.isUnbound());
        assertEquals("KeybindsScreen", screen());
        assertTrue(render().contains("brak klawisza"));
        click("K");
        click("> naciśnij klawisz <", 3);
        assertEquals("Right Button", xray.getTranslatedKeyMessage().getString());

        host.exec("open none");
        host.exec("key c");
        host.exec("tick");
        assertEquals("GalteVikMenuScreen", screen());

        host.exec("open KeybindsScreen null");
        host.exec("scroll 240 135 -5");
        click("Przywróć domyślne");
        assertTrue(menu.isDefault() && actions.isDefault() && xray.isDefault());
        host.exec("open none");
    }

    /** A key rebound in KeybindsScreen is saved: the game started again on the same directory (a child JVM) opens the menu with it. */
    @Test
    void keybindSurvivesARestart() throws Exception {
        host.exec("open KeybindsScreen null");
        click("Right Shift");
        host.exec("key f7");
        Process game = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp", System.getProperty("java.class.path"),
            Main.class.getName(), "--gameDir", gameDir.toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (Writer in = game.outputWriter(StandardCharsets.UTF_8)) { in.write("open none\nkey f7\ntick\n"); }
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        host.exec("scroll 240 135 -5");
        click("Przywróć domyślne");
        host.exec("open none");
        assertTrue(out.contains("screen -> GalteVikMenuScreen"), out);
    }

    private static String servers() throws Exception { return Files.readString(gameDir.resolve("servers.txt")); }

    /** Adding, editing and deleting a server each save the list. */
    @Test
    void serversAddEditDelete() throws Exception {
        Files.deleteIfExists(gameDir.resolve("servers.txt"));
        host.exec("open ModernServersScreen null");
        click("Add Server");
        click("Server Address");
        host.exec("type 127.0.0.1:25570");
        host.exec("key enter");
        assertEquals("0\tNew Server\t127.0.0.1:25570\n", servers());

        click("Edit");
        click("New Server");
        host.exec("type _2");
        click("Done");
        assertEquals("0\tNew Server_2\t127.0.0.1:25570\n", servers());

        click("Delete");
        click("Delete");
        assertEquals("ModernServersScreen", screen());
        assertEquals("", servers());
        host.exec("open none");
    }

    /** Selecting a saved server and Join connects to it; a direct connection is kept hidden and a later Add reuses it. */
    @Test
    void serversJoinAndDirect() throws Exception {
        Files.writeString(gameDir.resolve("servers.txt"), "0\tSurvival\t127.0.0.1:25570\n0\tCreative\t127.0.0.1:25571\n");
        host.exec("open ModernServersScreen null");
        click("Creative");
        click("Dołącz");
        assertEquals("ConnectScreen", screen());
        assertTrue(host.exec("tick").contains("joined 127.0.0.1:25571"));
        host.exec("leave");

        host.exec("open ModernServersScreen null");
        render();
        host.exec("click 132 247"); // the direct-connection icon right of Add
        host.exec("type 127.0.0.1:25572");
        host.exec("key enter");
        assertTrue(host.exec("tick").contains("joined 127.0.0.1:25572"));
        assertTrue(servers().endsWith("1\tNew Server\t127.0.0.1:25572\n"), servers());
        host.exec("leave");
        host.exec("open ModernServersScreen null");
        click("Add Server");
        click("Server Address");
        host.exec("type 127.0.0.1:25572");
        host.exec("key enter");
        assertEquals(3, servers().lines().count());
        assertTrue(servers().endsWith("0\tNew Server\t127.0.0.1:25572\n"), servers());
        host.exec("open none");
    }

    /** The list shows the worlds under saves, sorted by name on request; delete removes the folder after the confirmation; Enter plays the selected one. */
    @Test
    void worldsSortDeletePlay() throws Exception {
        Path saves = gameDir.resolve("saves");
        Files.createDirectories(saves.resolve("Zeta"));
        Files.createDirectories(saves.resolve("Alpha"));
        Files.setLastModifiedTime(saves.resolve("Alpha"), java.nio.file.attribute.FileTime.fromMillis(1_000_000_000_000L));
        host.exec("open ModernWorldsScreen null");
        for (int i = 0; i < 100 && !render().contains("Alpha"); i++) host.exec("tick");
        assertTrue(render().indexOf(" Zeta\n") < render().indexOf(" Alpha\n"), "latest played first");
        click("Nazwa");
        assertTrue(render().indexOf(" Alpha\n") < render().indexOf(" Zeta\n"));
        click("Zeta");
        click("Delete");
        click("Delete");
        assertFalse(Files.exists(saves.resolve("Zeta")));
        for (int i = 0; i < 100 && !render().contains("Światy: 1"); i++) host.exec("tick");
        assertTrue(host.exec("key enter").contains("joined singleplayer world"));
        host.exec("leave");
    }

    /** Opening asks the server for the numbers (again every 100 ticks); the summary and the general tab show them. */
    @Test
    void statsShowTheCounts() {
        host.exec("join");
        host.exec("stat custom:deaths 3");
        host.exec("stat minecraft.custom:minecraft.jump 42");
        assertTrue(host.exec("open ModernStatsScreen null").contains("send packet ServerboundClientCommandPacket"));
        ModernStatsScreen.devTab(0);
        List<String> summary = render().lines().map(l -> l.substring(l.indexOf(' ', 5) + 1)).toList();
        assertEquals("3", summary.get(summary.indexOf("ŚMIERCI") + 1));
        assertEquals("42", summary.get(summary.indexOf("SKOKI") + 1));
        click("Ogólne");
        assertTrue(render().contains(" Jumps"));
        assertFalse(render().contains(" Distance Walked"), "zero stats are hidden");
        assertTrue(host.exec("tick 100").contains("send packet ServerboundClientCommandPacket"));
        host.exec("leave");
    }

    /** The categories with their counts; a click picks the tree shown (its node's tooltip under the cursor); closing tells the server. */
    @Test
    void advancementsShowTheTrees() {
        host.exec("join");
        host.exec("advancement test:mining Górnictwo done");
        host.exec("advancement test:building Budowanie");
        host.exec("open ModernAdvancementsScreen");
        assertTrue(render().contains(" 1 / 2 zdobytych"));
        GalteVikWindow.Rect win = GalteVikWindow.rect(480, 270);
        int canX0 = win.x0() + 20 + Math.max(120, Math.min(160, win.width() * 24 / 100)), canvas = (canX0 + win.x1() - 10) / 2;
        String hover = "scroll " + canvas + " " + (win.top() + 8 + win.y1() - 10) / 2 + " 0";
        host.exec(hover);
        assertTrue(render().contains(" zdobyte · postęp"));
        click("Budowanie");
        host.exec(hover);
        String shown = render();
        assertTrue(shown.lines().filter(l -> l.endsWith(" Budowanie")).count() == 2 && !shown.contains(" zdobyte · postęp"), shown);
        assertTrue(host.exec("key l").contains("send packet ServerboundSeenAdvancementsPacket"));
        assertEquals("none", screen());
        host.exec("leave");
    }

    private static void disconnected(String reason) { host.exec("open ModernDisconnectedScreen null Rozłączono " + reason + " Wróć"); }

    /** Reconnects to the last server by hand; with autoReconnect a countdown runs that can be cancelled, and none for a ban. */
    @Test
    void disconnectedReconnects() {
        host.exec("join 127.0.0.1:25570");
        host.exec("leave");
        GalteVikClient.config().autoReconnect = true;
        try {
            disconnected("Timeout");
            host.exec("tick");
            assertTrue(render().contains(" Timeout"));
            assertTrue(render().contains(" Połącz z 127.0.0.1:25570 (10 s)"));
            click("Nie łącz automatycznie");
            host.exec("tick");
            assertTrue(render().contains(" Połącz ponownie z 127.0.0.1:25570"));

            disconnected("Banned");
            host.exec("tick");
            assertFalse(render().contains("Nie łącz automatycznie"));
            click("Połącz ponownie z 127.0.0.1:25570");
            assertTrue(host.exec("tick").contains("joined 127.0.0.1:25570"));
            host.exec("leave");
        } finally {
            GalteVikClient.config().autoReconnect = false;
        }
    }

    /** Friends online first; picking one sends the waypoint to them and returns to the parent. */
    @Test
    void shareWaypointToAFriend() {
        host.exec("open none");
        String open = "open ShareToFriendScreen null Baza 10 64 -5 0 overworld false";
        host.exec(open);
        assertTrue(render().contains("Brak połączenia z siecią GalteVik"));
        NetworkClient.friends().addAll(List.of(new NetworkClient.Friend("u1", "Ala", true, false, null, null, 0),
                new NetworkClient.Friend("u2", "Zed", true, true, null, null, 0)));
        try {
            host.exec(open);
            String list = render();
            assertTrue(list.indexOf(" Zed\n") < list.indexOf(" Ala\n"), list);
            assertTrue(click("Zed").contains("toast Mapa: Wysłano „Baza” do Zed"));
            assertEquals("none", screen());
        } finally {
            NetworkClient.friends().clear();
        }
    }

    /** Each title button opens its screen; the style switch saves the modern style. */
    @Test
    void titleButtons() {
        String[][] buttons = {{"Singleplayer", "SelectWorldScreen"}, {"Multiplayer", "SafetyScreen"}, {"Menu GalteVik", "GalteVikMenuScreen"},
            {"Settings", "OptionsScreen"}, {"Hosting", "ConfirmLinkScreen"}, {"Styl: klasyczny", "TitleScreen"}};
        GalteVikClient.config().uiStyle = "classic";
        for (String[] b : buttons) {
            host.exec("open GalteVikTitleScreen");
            click(b[0]);
            assertEquals(b[1], screen(), b[0]);
        }
        assertEquals("modern", GalteVikClient.config().uiStyle);
        mc.options.skipMultiplayerWarning = true;
        host.exec("open GalteVikTitleScreen");
        click("Multiplayer");
        assertEquals("JoinMultiplayerScreen", screen());
        mc.options.skipMultiplayerWarning = false;
    }

    /** The info panel tells the world; each pause button opens its screen or leaves the world. */
    @Test
    void pauseButtons() {
        host.exec("join");
        host.exec("open GalteVikPauseScreen");
        assertTrue(render().contains(" Świat jednoosobowy"));
        String[][] buttons = {{"Resume", "none"}, {"Advancements", "AdvancementsScreen"}, {"Statistics", "StatsScreen"},
            {"Settings", "OptionsScreen"}, {"World Options", "WorldOptionsScreen"}, {"Menu GalteVik", "GalteVikMenuScreen"},
            {"Akcje admina", "AdminActionsScreen"}, {"Znajomi", "FriendsScreen"}};
        for (String[] b : buttons) {
            host.exec("open GalteVikPauseScreen");
            click(b[0]);
            assertEquals(b[1], screen(), b[0]);
        }
        host.exec("open GalteVikPauseScreen");
        click("Save and Leave");
        assertEquals("TitleScreen", screen());
        assertTrue(mc.level == null && mc.connection == null);
    }

    /** What GuiMixin asks for the game's pause screen: the style's pause menu, nothing without the menu or with the custom screens off. */
    @Test
    void pauseScreenReplacement() {
        assertEquals("ModernPauseScreen", Hook.pauseFor(true));
        assertEquals("none", Hook.pauseFor(false));
        GalteVikClient.config().uiStyle = "classic";
        assertEquals("GalteVikPauseScreen", Hook.pauseFor(true));
        GalteVikClient.config().customTitleScreen = false;
        assertEquals("none", Hook.pauseFor(true));
        GalteVikClient.config().customTitleScreen = true;
        GalteVikClient.config().uiStyle = "modern";
    }

    /** Calls that name screen classes, kept out of the test class so nothing loads Screen before the host starts. */
    private static final class Hook {
        static String pauseFor(boolean menu) {
            net.minecraft.client.gui.screens.Screen s = GalteVikPauseScreen.replace(new net.minecraft.client.gui.screens.PauseScreen(menu));
            return s == null ? "none" : s.getClass().getSimpleName();
        }
    }

    private static String plain(FormattedCharSequence line) {
        StringBuilder b = new StringBuilder();
        line.accept((i, style, cp) -> { b.appendCodePoint(cp); return true; });
        return b.toString();
    }

    /** A line from a player in the tab list gets room for the head and loses the brackets; others stay as they are. */
    @Test
    void chatLinesOfTabListPlayers() {
        host.exec("join");
        host.exec("entity player Alex 1 64 1");
        FormattedCharSequence line = ChatStyle.transform(Component.literal("<Alex> hej").getVisualOrderText());
        assertEquals("      Alex hej", plain(line));
        assertEquals("      [VIP] Alex » hej", plain(ChatStyle.transform(Component.literal("[VIP] Alex » hej").getVisualOrderText())));
        assertEquals("<Bob> hej", plain(ChatStyle.transform(Component.literal("<Bob> hej").getVisualOrderText())));
        host.exec("leave");
    }

    /** No ping for your own lines or a longer word, any case counts, and at most one ping a second. */
    @Test
    void mentionRules() {
        host.exec("join");
        mc.getSoundManager().played.clear();
        host.exec("chat <Player> hej Player");
        host.exec("chat Players wygrali");
        assertEquals(0, mc.getSoundManager().played.size());
        host.exec("chat <Alex> hej player");
        host.exec("chat <Alex> PLAYER?");
        assertEquals(1, mc.getSoundManager().played.size());
        host.exec("leave");
    }

    /** GalteVik users named by the server get an icon: tinted with their rank, staff, or plain; others and everyone with icons off keep the bare name. */
    @Test
    void nickIconsFromTheServersUserList() {
        UUID alex = UUID.randomUUID(), bob = UUID.randomUUID(), eve = UUID.randomUUID();
        host.exec("register galtevik:main");
        host.exec("join 127.0.0.1");
        host.exec("payload galtevik:main {\"t\":\"users\",\"users\":[{\"uuid\":\"" + alex + "\",\"rank\":{\"name\":\"VIP\",\"color\":\"#FF8800\"}},"
                + "{\"uuid\":\"" + bob + "\",\"staff\":true},{\"uuid\":\"" + eve + "\"}]}");
        Component alexName = NickIcons.decorate(alex, Component.literal("Alex"));
        assertEquals("\uE002 Alex", alexName.getString());
        assertEquals(0xFF8800, alexName.toFlatList().get(0).getStyle().getColor().getValue());
        assertEquals("\uE001 Bob", NickIcons.decorate(bob, Component.literal("Bob")).getString());
        assertEquals("\uE000 Eve", NickIcons.decorate(eve, Component.literal("Eve")).getString());
        assertEquals("Dan", NickIcons.decorate(UUID.randomUUID(), Component.literal("Dan")).getString());
        GalteVikClient.config().nickIcons = false;
        assertEquals("Alex", NickIcons.decorate(alex, Component.literal("Alex")).getString());
        GalteVikClient.config().nickIcons = true;
        host.exec("leave");
    }

    private static String printed(Runnable r) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try { r.run(); } finally { System.setOut(out); }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** The sidebar tools (the calls AbstractContainerScreenMixin's buttons make): move all shift-clicks each stack; sort merges and orders by id. */
    @Test
    void inventoryMoveAllAndSort() {
        host.exec("join");
        Inventory inv = mc.player.getInventory();
        InventoryMenu menu = mc.player.inventoryMenu;
        inv.setItem(9, new ItemStack(Items.TNT, 40));
        inv.setItem(11, new ItemStack(Items.REDSTONE, 5));
        inv.setItem(12, new ItemStack(Items.TNT, 40));
        inv.setItem(20, new ItemStack(Items.CHEST, 1));
        String moved = printed(() -> InventoryTools.quickMoveAll(menu, InventoryTools.playerMain(menu)));
        assertEquals(List.of("send container QUICK_MOVE slot 9 button 0", "send container QUICK_MOVE slot 11 button 0",
                "send container QUICK_MOVE slot 12 button 0", "send container QUICK_MOVE slot 20 button 0"), moved.lines().toList());
        InventoryTools.sort(menu, InventoryTools.playerMain(menu));
        assertEquals("[1 minecraft:chest, 5 minecraft:redstone, 64 minecraft:tnt, 16 minecraft:tnt, 0 minecraft:air]",
                java.util.stream.IntStream.range(9, 14).mapToObj(i -> String.valueOf(inv.getItem(i))).toList().toString());
        assertTrue(menu.getCarried().isEmpty());
        for (int i = 9; i < 36; i++) inv.setItem(i, ItemStack.EMPTY);
        host.exec("leave");
    }

    /** The stats panel beside the inventory shows the vitals, and nothing where it would not fit. */
    @Test
    void inventoryStatsPanel() {
        host.exec("join");
        mc.player.experienceLevel = 7;
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(480, 270);
        assertTrue(InventoryStats.render(g, 300, 40, 480));
        List<String> texts = g.ops().stream().filter(o -> o.kind().equals("text")).map(GuiGraphicsExtractor.Op::text).toList();
        assertTrue(texts.contains("Player") && texts.contains("20 / 20") && texts.contains("7"), texts.toString());
        assertFalse(InventoryStats.render(new GuiGraphicsExtractor(480, 270), 360, 40, 480));
        host.exec("leave");
    }
}
