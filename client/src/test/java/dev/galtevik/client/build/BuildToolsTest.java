package dev.galtevik.client.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import dev.galtevik.client.GalteVikClient;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The build tools, each driven through GalteVikClient's keys and tick, the plugin's payloads and the HUD. */
class BuildToolsTest {
    /**
     * Also read directly by the world map test, which finds the saved tile and points file under
     * it.
     */
    @TempDir static Path gameDir;
    static Host host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
        mc = host.mc();
    }

    /** What the tick drew in the world, as "kind @ where [text]". */
    static List<String> drawn(String command) {
        // Cleared first so the list holds only what this one command drew.
        Gizmos.drawn().clear();
        host.exec(command);
        // The text is appended only when non-empty, so boxes and lines read just "kind @ pos".
        return Gizmos.drawn().stream().map(s -> s.kind() + " @ " + s.at() + (s.text().isEmpty() ? "" : " " + s.text())).toList();
    }

    /** K switches X-ray on in singleplayer: the ores nearby get boxes and the HUD counts them; K again switches it off. */
    @Test
    void xrayKeyShowsNearbyOres() {
        host.exec("join");
        host.exec("pos 0 64 0");
        host.exec("block 3 60 2 minecraft:diamond_ore");
        // The spawner lies 20 blocks away at y 12, while the diamond ore is close by. Both must be
        // boxed, which gives the HUD's count of 2.
        host.exec("block -20 12 -5 minecraft:spawner");
        host.exec("key k");
        assertTrue(host.exec("tick").contains("actionbar X-Ray włączony"));
        // The frame is read only after 30 ticks in all since the key press.
        host.exec("tick 29");
        String frame = host.exec("render");
        assertTrue(frame.contains("\ngizmo cuboid " + new BlockPos(3, 60, 2) + "\n") && frame.contains("\ngizmo cuboid " + new BlockPos(-20, 12, -5) + "\n")
            && frame.contains(" 2 rud\n"), frame);
        assertEquals(2, Xray.count());
        host.exec("key k");
        assertTrue(host.exec("tick").contains("actionbar X-Ray wyłączony"));
        // Once X-ray is off, a 30-tick run must draw no cuboid at all.
        assertTrue(drawn("tick 30").stream().noneMatch(d -> d.startsWith("cuboid")));
    }

    /** On a server X-ray needs the plugin's grant; when a new welcome takes it back, the next tick switches it off. */
    @Test
    void xrayFollowsTheServersGrant() {
        host.exec("join 127.0.0.1");
        host.exec("register galtevik:main");
        host.exec("key k");
        // No welcome has arrived, so nothing is granted, the key is refused and X-ray stays off.
        assertTrue(host.exec("tick").contains("actionbar Serwer nie pozwala na X-Ray"));
        assertFalse(Xray.enabled());
        host.exec("payload galtevik:main {\"t\":\"welcome\",\"perms\":{\"xray\":true}}");
        host.exec("key k");
        host.exec("tick");
        assertTrue(Xray.enabled());
        // A second welcome with empty perms replaces the grant. The next tick alone switches X-ray
        // off, with no key press.
        host.exec("payload galtevik:main {\"t\":\"welcome\",\"perms\":{}}");
        assertTrue(host.exec("tick").contains("actionbar Serwer nie pozwala na X-Ray"));
        assertFalse(Xray.enabled());
    }

    /** V detaches the camera at the eyes (not on a server that does not grant it); held W flies it forward: yaw 0 looks to +Z. */
    @Test
    void freecamKeyFliesTheCamera() {
        host.exec("join 127.0.0.1");
        // The server sends no grant, so V is refused. The singleplayer join after it allows
        // freecam.
        host.exec("key v");
        assertTrue(host.exec("tick").contains("actionbar Serwer nie pozwala na freecam"));
        host.exec("join");
        host.exec("pos 0 64 0");
        // Yaw 0 faces +Z, so flying forward should change only z.
        mc.player.setYRot(0);
        host.exec("key v");
        assertTrue(host.exec("tick").contains("actionbar Freecam włączony"));
        // position is read with the same argument before and after, so the two points compare like
        // for like.
        var start = Freecam.position(1);
        host.exec("hold w");
        host.exec("tick 2");
        host.exec("release w");
        var moved = Freecam.position(1);
        assertEquals(start.x, moved.x, 1e-6);
        // Two held ticks move the camera 1.1 blocks along +Z and not at all along x.
        assertEquals(start.z + 1.1, moved.z, 1e-6);
        host.exec("key v");
        assertTrue(host.exec("tick").contains("actionbar Freecam wyłączony"));
        assertFalse(Freecam.active());
    }

    /** The minimap draws loaded columns around the player (unloaded ones stay clear); Z switches the scale once the next image is done. */
    @Test
    void minimapDrawsAroundThePlayerAndZooms() {
        host.exec("join");
        host.exec("pos 0 64 0");
        host.exec("block 2 64 0 minecraft:oak_log");
        host.exec("tick 5");
        // ready() confirms the first image is built before its pixels are read.
        assertTrue(Minimap.ready());
        NativeImage image = ((DynamicTexture) mc.getTextureManager().getTexture(Minimap.TEXTURE)).getPixels();
        // Shifting right by 24 leaves the alpha byte, 0xFF for an opaque pixel. At scale 1 the log
        // two blocks east shows at x 82, so the player's column is pixel 80.
        assertEquals(0xFF, image.getPixel(82, 80) >>> 24);
        // The corner covers a column that is not loaded, so the whole pixel stays 0.
        assertEquals(0, image.getPixel(0, 0));
        host.exec("key z");
        host.exec("tick");
        // One tick after Z the scale still reads 1, since the switch waits for the image in
        // progress. Five more ticks let it finish.
        assertEquals(1, Minimap.scale());
        host.exec("tick 5");
        assertEquals(2, Minimap.scale());
        // At scale 2 the same log, two blocks east, shows one pixel from the centre at x 81. This
        // is read from the same image object as before.
        assertEquals(0xFF, image.getPixel(81, 80) >>> 24);
        host.exec("key z");
        host.exec("key z");
    }

    /** Loaded chunks go into the world map's region tile, written to disk on leaving; points are kept per world. */
    @Test
    void worldMapKeepsTilesAndPointsPerWorld() throws Exception {
        host.exec("join");
        host.exec("tick");
        host.exec("block 5 64 5 minecraft:oak_log");
        // 110 ticks pass before leaving, and only then is the tile file checked.
        host.exec("tick 110");
        WorldMapData.add("Baza", 5, 65, 5);
        // Leaving writes the region tile and the points file under galtevik/maps/sp-world.
        host.exec("leave");
        Path world = gameDir.resolve("galtevik/maps/sp-world");
        BufferedImage tile = ImageIO.read(world.resolve("overworld/r.0.0.png").toFile());
        // Block 5,64,5 shows as pixel 5,5 of region 0,0 and is opaque. Pixel 100,100 was never
        // loaded and stays clear.
        assertEquals(0xFF, tile.getRGB(5, 5) >>> 24);
        assertEquals(0, tile.getRGB(100, 100) >>> 24);
        assertTrue(Files.readString(world.resolve("waypoints.json")).contains("\"Baza\""));
        // On the server the list is empty, so points are kept per world. Joining singleplayer
        // again brings Baza back from its file.
        host.exec("join 127.0.0.1");
        host.exec("tick");
        assertTrue(WorldMapData.waypoints().isEmpty());
        host.exec("join");
        host.exec("tick");
        assertTrue(WorldMapData.waypoints().stream().anyMatch(w -> w.name.equals("Baza")));
        forgetPoints();
    }

    /** A death leaves one "Śmierć" point where the player fell; the next death moves it. */
    @Test
    void deathLeavesOnePoint() {
        host.exec("join");
        host.exec("tick");
        // Two deaths, at x 10 and then x 30, each followed by a tick at health 20.
        for (int x : new int[] {10, 30}) {
            host.exec("pos " + x + " 64 0");
            host.exec("health 0");
            host.exec("tick");
            host.exec("health 20");
            host.exec("tick");
        }
        List<WorldMapData.Waypoint> deaths = WorldMapData.waypoints().stream().filter(w -> w.death).toList();
        // Only one death point remains, at the later x of 30.
        assertEquals(1, deaths.size());
        assertEquals(30, deaths.getFirst().x);
        forgetPoints();
    }

    /** The plugin's team points are drawn in the world: a near point with its beam and distance, a zone as its outline and name. */
    @Test
    void teamWaypointsFromThePluginAreDrawn() {
        host.exec("join 127.0.0.1");
        host.exec("register galtevik:main");
        host.exec("pos 0 64 0");
        // Kopalnia lies 10 blocks east, Plac is a zone with corners 0,20 and 9,29, and Piekło is
        // in the_nether, so it must not be drawn in the overworld.
        host.exec("payload galtevik:main {\"t\":\"waypoints\",\"list\":[{\"id\":\"1\",\"name\":\"Kopalnia\",\"x\":10,\"y\":62,\"z\":0,"
            + "\"color\":-1,\"dim\":\"overworld\"},{\"id\":\"2\",\"name\":\"Plac\",\"x\":0,\"y\":64,\"z\":20,\"x2\":9,\"z2\":29,"
            + "\"color\":-1,\"dim\":\"overworld\"},{\"id\":\"3\",\"name\":\"Piekło\",\"x\":0,\"y\":64,\"z\":0,\"color\":-1,\"dim\":\"the_nether\"}]}");
        List<String> drawn = drawn("tick");
        // The label sits one block above the point, at y 63, and shows 10 m from the player at
        // 0,64,0.
        assertTrue(drawn.contains("text @ " + new BlockPos(10, 63, 0) + " Kopalnia \u00b7 10 m"), drawn.toString());
        // The zone's name is drawn at 5,65,25, in the middle of x 0..9 and z 20..29.
        assertTrue(drawn.contains("text @ " + new BlockPos(5, 65, 25) + " Plac"), drawn.toString());
        // Five lines: one beam for the near point and the four sides of the zone's outline.
        assertEquals(1 + 4, drawn.stream().filter(d -> d.startsWith("line")).count(), drawn.toString());
        assertTrue(drawn.stream().noneMatch(d -> d.contains("Piekło")));
    }

    /** Sign and book text: &-codes and &#rrggbb become styled runs; a format adds to the colour, &r goes back to the base, unknown codes stay. */
    @Test
    void colourCodesBecomeStyledText() {
        // toFlatList gives one component per styled run.
        List<Component> runs = TextColors.format("&cCzerwony &lgruby&r, &#ff8800pomara\u0144cz &zx").toFlatList();
        // &zx is no known code, so it stays as text inside the last run.
        assertEquals(List.of("Czerwony ", "gruby", ", ", "pomara\u0144cz &zx"), runs.stream().map(Component::getString).toList());
        // The bold run keeps the 0xFF5555 colour set by &c before &l.
        assertEquals(TextColor.fromRgb(0xFF5555), runs.get(1).getStyle().getColor());
        assertTrue(runs.get(1).getStyle().isBold() && !runs.get(0).getStyle().isBold());
        // After &r the run has no colour of its own.
        assertNull(runs.get(2).getStyle().getColor());
        assertEquals(TextColor.fromRgb(0xFF8800), runs.get(3).getStyle().getColor());
        // Colours on signs: in singleplayer, and on a server only with the plugin's grant.
        host.exec("join");
        assertTrue(TextColors.signsAvailable());
        host.exec("join 127.0.0.1");
        host.exec("register galtevik:main");
        // This grant covers books only, under admin, so signs stay off on this server.
        host.exec("payload galtevik:main {\"t\":\"welcome\",\"perms\":{\"admin\":{\"books\":true}}}");
        assertFalse(TextColors.signsAvailable());
        assertTrue(TextColors.booksAvailable());
    }

    /** A card in the capes screen chooses the cape: saved and told to the plugin; "Bez peleryny" takes it off. */
    @Test
    void capesScreenChoosesTheCape() {
        host.exec("join 127.0.0.1");
        host.exec("register galtevik:main");
        host.exec("payload galtevik:main {\"t\":\"welcome\",\"perms\":{\"cape\":true}}");
        host.exec("open CapesScreen null");
        // clickText returns exec's output, so the sent payload is checked in the same step as the
        // click.
        assertTrue(clickText("P\u0142omie\u0144").contains("send payload galtevik:main {\"t\":\"cape\",\"id\":\"plomien\"}"));
        assertEquals("plomien", GalteVikClient.config().cape);
        assertEquals("plomien", Capes.capeOf(mc.getUser().getProfileId()));
        // Choosing no cape stores an empty string in config, and capeOf then gives null.
        clickText("Bez peleryny");
        assertEquals("", GalteVikClient.config().cape);
        assertNull(Capes.capeOf(mc.getUser().getProfileId()));
    }

    /** Your own cape shows on a server only with the plugin's grant; other players' capes come from the plugin, unknown ids show none. */
    @Test
    void capesShowOnlyWhereAllowed() {
        // Set before joining, yet the server shows no cape until the welcome grants cape.
        GalteVikClient.config().cape = "nocna";
        host.exec("join 127.0.0.1");
        host.exec("register galtevik:main");
        UUID self = mc.getUser().getProfileId();
        assertNull(Capes.capeOf(self));
        host.exec("payload galtevik:main {\"t\":\"welcome\",\"perms\":{\"cape\":true}}");
        assertEquals("nocna", Capes.capeOf(self));
        UUID a = new UUID(0, 1), b = new UUID(0, 2);
        host.exec("payload galtevik:main {\"t\":\"users\",\"users\":[{\"uuid\":\"" + a + "\",\"cape\":\"czerwona\"},"
            + "{\"uuid\":\"" + b + "\",\"cape\":\"zlota\"}]}");
        assertEquals("czerwona", Capes.capeOf(a));
        assertNull(Capes.capeOf(b));
        // Reset so later tests in this game start with no cape.
        GalteVikClient.config().cape = "";
    }

    /** A point picked in the world map goes to chat, to the staff chat or to the team; a zone shared in chat comes back as a button that adds it once. */
    @Test
    void waypointsAreSharedFromTheMap() throws ReflectiveOperationException {
        host.exec("join 127.0.0.1");
        host.exec("register galtevik:main");
        host.exec("payload galtevik:main {\"t\":\"welcome\",\"perms\":{\"staff\":true,\"waypoints\":true}}");
        host.exec("tick");
        WorldMapData.add("Baza", 1, 64, 2);
        host.exec("open WorldMapScreen");
        clickText("Baza");
        // Each share button is checked by what it sends: a plain chat line, the sc command, and
        // the waypoint_add payload.
        assertTrue(clickText("Czat").contains("send chat [Punkt] Baza: 1 64 2 (overworld)"));
        assertTrue(clickText("Adm.").contains("send command sc [Punkt] Baza: 1 64 2 (overworld)"));
        assertTrue(clickText("Wsp\u00f3lny").contains("send payload galtevik:main {\"t\":\"waypoint_add\",\"name\":\"Baza\",\"x\":1,\"y\":64,\"z\":2,"));
        // After sharing with the team, the local list is expected to be empty.
        assertTrue(WorldMapData.waypoints().isEmpty());

        host.exec("chat <Alex> [Strefa] Rynek: 9 29 0 20 (overworld)");
        host.exec("tick");
        // The chat's message list is private, so it is read by reflection. Its first entry is
        // taken as the button made from the zone line.
        var messages = ChatComponent.class.getDeclaredField("messages");
        messages.setAccessible(true);
        Component button = (Component) ((List<?>) messages.get(mc.gui.hud.getChat())).getFirst();
        // The button's custom click payload is the tag that accept builds the zone from.
        CompoundTag tag = (CompoundTag) ((ClickEvent.Custom) button.getStyle().getClickEvent()).payload().orElseThrow();
        WaypointShare.accept(tag);
        WorldMapData.Waypoint zone = WorldMapData.waypoints().getFirst();
        // The shared corners 9 29 and 0 20 come back as x 0, z 20 to x2 9, z2 29.
        assertEquals(List.of(0, 20, 9, 29), List.of(zone.x, zone.z, zone.x2, zone.z2));
        // Accepting the same tag a second time adds no second zone.
        WaypointShare.accept(tag);
        assertEquals(1, WorldMapData.waypoints().size());
        forgetPoints();
    }

    /** A click in the world map's list picks only a drawn row: the "WYBRANY PUNKT" label below a full list picks no hidden point. */
    @Test
    void worldMapListClickPicksOnlyShownPoints() {
        host.exec("join");
        host.exec("tick");
        // Seven points, P1 to P7 at x 9 through 63, more than the list shows at once.
        for (int i = 1; i <= 7; i++) WorldMapData.add("P" + i, i * 9, 64, 0);
        host.exec("open WorldMapScreen");
        clickText("P1");
        // The label lies below the list. Clicking it must keep P1 picked rather than pick a hidden
        // row, so the delete then removes only P1.
        clickText("WYBRANY PUNKT");
        clickText("Usu\u0144");
        assertEquals(List.of("P2", "P3", "P4", "P5", "P6", "P7"), WorldMapData.waypoints().stream().map(w -> w.name).toList());
        forgetPoints();
    }

    /** Drops this world's own points, also from its file, so later tests in the same world start without them. */
    static void forgetPoints() {
        // Clearing the list alone would leave the file as it was; saving writes the empty list
        // back.
        WorldMapData.waypoints().clear();
        WorldMapData.saveWaypoints();
    }

    /** Clicks where the open screen last drew the text; returns what was printed. */
    static String clickText(String text) {
        // reduce keeps the last matching line, so the text drawn last wins when a label appears
        // twice. The second space-separated field holds x,y.
        String[] at = host.exec("render").lines().filter(l -> l.startsWith("text ") && l.endsWith(" " + text)).reduce((x, y) -> y)
            .orElseThrow(() -> new AssertionError("no " + text)).split(" ")[1].split(",");
        // The click lands 2 pixels right of and below where the text starts.
        return host.exec("click " + (Integer.parseInt(at[0]) + 2) + " " + (Integer.parseInt(at[1]) + 2));
    }
}
