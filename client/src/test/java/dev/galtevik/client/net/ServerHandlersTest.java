/*
 * Exercises GalteVikServer's handling of plugin payloads through a Host shared by all tests:
 * server() injects a payload on galtevik:main and returns the host's output, in which outgoing
 * requests appear as "send payload" lines. connect() opens a fresh connection with a welcome
 * carrying the given permissions, so each test sets its own rights. Assertions read
 * GalteVikServer's state directly and count the requests the mod sends, including ones triggered
 * by rendering target cards and opening screens.
 */
package dev.galtevik.client.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.GalteVikClient;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GalteVikServer's handlers for the plugin's messages on galtevik:main, and the requests it sends back. */
class ServerHandlersTest {
    static final String CH = "galtevik:main", SENT = "send payload " + CH + " ";
    /**
     * Fixed UUIDs, so that payload targets and lookups by UUID refer to the same players.
     */
    static final UUID BOB = UUID.fromString("8a3e6d20-7c4f-4e1b-b5d2-9f0a1c3e5b02"), ALA = UUID.fromString("5f1c2a9e-3b7d-4c61-9a0e-2d8f4b6c1a01");
    @TempDir static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
    }

    /** A fresh connection to a GalteVik server granting these permissions. */
    static void connect(String perms) {
        host.exec("join 127.0.0.1");
        host.exec("register " + CH);
        // perms is inserted as raw JSON, so callers pass an object literal such as "{}".
        server("{\"t\":\"welcome\",\"v\":\"2.1\",\"perms\":" + perms + "}");
    }

    static String server(String json) {
        return host.exec("payload " + CH + " " + json);
    }

    /**
     * split with limit -1 keeps trailing empty strings: "a x a" split on "a" gives ["", " x ",
     * ""], which has length 3, so the count is 2.
     */
    static int count(String out, String what) {
        return out.split(java.util.regex.Pattern.quote(what), -1).length - 1;
    }

    @Test
    void helloOncePerConnection() {
        // Leaves any world a previous test joined, so the join below is a fresh connection.
        if (host.mc().level != null) host.exec("leave");
        // Channel registered during login: the join sends hello, a later REGISTER of the same channel does not.
        host.exec("register " + CH);
        // Join and REGISTER output are concatenated, so exactly one hello must appear across both.
        String out = host.exec("join 127.0.0.1") + host.exec("register " + CH);
        assertEquals(1, count(out, SENT + "{\"t\":\"hello\""), out);
        // Stats before any welcome: the plugin missed the hello, so it goes again.
        out = server("{\"t\":\"stats\",\"tps\":19.5,\"mspt\":21.0}");
        assertEquals(1, count(out, SENT + "{\"t\":\"hello\""), out);
        // Stats that arrive before the welcome are still stored.
        assertEquals(19.5, GalteVikServer.tps());
        assertEquals(21.0, GalteVikServer.mspt());
        // The next connection says hello again.
        out = host.exec("join 127.0.0.1") + host.exec("register " + CH);
        assertEquals(1, count(out, SENT + "{\"t\":\"hello\""), out);
    }

    @Test
    void welcomeSetsPermissionsAndState() {
        // The config is shared by the whole game, so the finally block restores an empty cape for
        // the other tests.
        GalteVikClient.config().cape = "plomien";
        try {
            host.exec("join 127.0.0.1");
            host.exec("register " + CH);
            String out = server("{\"t\":\"welcome\",\"v\":\"2.1\",\"perms\":{\"tps\":true,\"regionsEdit\":true,\"admin\":{\"panel\":true,\"ban\":true,"
                    + "\"signs\":true,\"consoleOff\":true}},\"reportsOpen\":4,\"duty\":false,\"vanished\":true,"
                    + "\"reasons\":[{\"label\":\"Spam\",\"type\":\"mute\",\"duration\":\"1h\",\"steps\":\"\"}],\"self\":{\"rank\":{\"name\":\"Mod\",\"color\":\"#FF8800\"}}}");
            // The configured cape goes to the server on the first welcome only.
            assertTrue(out.contains(SENT + "{\"t\":\"cape\",\"id\":\"plomien\"}"), out);
            assertTrue(GalteVikServer.connected());
            assertEquals("2.1", GalteVikServer.serverVersion());
            GalteVikServer.Permissions p = GalteVikServer.permissions();
            // regionsEdit is granted without regions, and the one does not imply the other.
            assertTrue(p.tps() && p.regionsEdit() && !p.regions());
            GalteVikServer.AdminPerms a = GalteVikServer.adminPerms();
            // The welcome's "signs" key maps to signColor; kick was not sent, so it is false.
            assertTrue(a.panel() && a.ban() && a.signColor() && a.consoleOff() && !a.kick());
            assertEquals(4, GalteVikServer.reportsOpen());
            assertFalse(GalteVikServer.onDuty());
            assertTrue(GalteVikServer.vanished());
            // An empty steps string is stored as null.
            assertEquals(new GalteVikServer.Reason("Spam", "mute", "1h", null), GalteVikServer.reasons().getFirst());
            // The "#FF8800" colour string is parsed into the int 0xFF8800.
            assertEquals(new GalteVikServer.Rank("Mod", 0xFF8800), GalteVikServer.selfRank());

            // A repeated welcome without perms, count or duty: no cape, no permissions, the count kept, on duty again.
            out = server("{\"t\":\"welcome\",\"v\":\"2.1\"}");
            // A repeated welcome resets permissions to none, keeps reportsOpen, sets duty back to
            // true and clears selfRank.
            assertFalse(out.contains("cape"), out);
            assertFalse(GalteVikServer.adminPerms().panel() || GalteVikServer.permissions().tps());
            assertEquals(4, GalteVikServer.reportsOpen());
            assertTrue(GalteVikServer.onDuty());
            assertNull(GalteVikServer.selfRank());
        } finally {
            GalteVikClient.config().cape = "";
        }
    }

    @Test
    void disconnectForgetsTheServer() {
        connect("{\"admin\":{\"panel\":true}}");
        server("{\"t\":\"players\",\"players\":[{\"uuid\":\"" + BOB + "\",\"name\":\"Bob\"}]}");
        server("{\"t\":\"console\",\"lines\":[{\"id\":7,\"text\":\"[Server] hej\"}]}");
        server("{\"t\":\"region_info\",\"id\":\"spawn\",\"min\":[0,0,0],\"max\":[9,9,9],\"owners\":[],\"members\":[],\"flags\":{}}");
        host.exec("leave");
        // Leaving clears the connection, permissions, the player list and the console lines
        // received above.
        assertFalse(GalteVikServer.connected());
        assertFalse(GalteVikServer.adminPerms().panel());
        assertTrue(GalteVikServer.players().isEmpty() && ConsoleData.lines().isEmpty());
        // The next server's region editor must not show this server's region.
        assertNull(GalteVikServer.regionDetails());
        // On a server without the channel the panel's request is not sent.
        host.exec("join 127.0.0.1");
        // The screen is opened before REGISTER, so the mod knows the server has no channel and
        // sends nothing.
        String out = host.exec("open PlayerPanelScreen null");
        assertFalse(out.contains("send payload"), out);
        // Text that is not a JSON object is dropped.
        host.exec("register " + CH);
        // Non-JSON text must be dropped without anything printed as an error.
        out = server("not json");
        assertFalse(out.contains("error"), out);
    }

    @Test
    void playerInfoAskedOnceAndShownOnTheTargetCard() {
        connect("{\"playerinfo\":true}");
        host.exec("entity player Bob 2 64 0");
        // The host assigns Bob's UUID, so it is read back from the first player in the level who
        // is not the local player.
        UUID bob = host.mc().level.players().stream().filter(p -> p != host.mc().player).findFirst().orElseThrow().getUUID();
        host.exec("aim entity Bob");
        String out = host.exec("render");
        // The first render of the target card requests player_info exactly once.
        assertEquals(1, count(out, SENT + "{\"t\":\"player_info\",\"uuid\":\"" + bob + "\"}"), out);
        // Within 3 s the cache answers without asking again.
        assertFalse(host.exec("render").contains("player_info"));
        server("{\"t\":\"player_info\",\"uuid\":\"" + bob + "\",\"name\":\"Bob\",\"rank\":\"vip\",\"prefix\":\"\",\"display\":{\"name\":\"Gracz VIP\","
                + "\"color\":\"#FACC15\"},\"world\":\"world_nether\",\"galtevik\":\"1.2\",\"playtimeTicks\":180000}");
        out = host.exec("render");
        // At 20 ticks a second, 180000 ticks is 9000 s, shown as "2.5 h"; the display name is
        // shown followed by the rank in parentheses.
        assertTrue(out.contains(" Gracz VIP  (vip)\n") && out.contains(" world_nether\n") && out.contains(" 2.5 h\n"), out);
        // An empty prefix is stored as null.
        assertNull(GalteVikServer.playerInfo(bob).prefix());
    }

    @Test
    void blockHistoryAskedOnceAndShownOnTheTargetCard() {
        connect("{\"admin\":{\"coreprotect\":true}}");
        host.exec("block 0 64 0 minecraft:stone");
        host.exec("aim block 0 64 0");
        String out = host.exec("render");
        // The request carries the aimed block's coordinates.
        assertTrue(out.contains(SENT + "{\"t\":\"co_block\",\"world\":\"\",\"x\":0,\"y\":64,\"z\":0}\n"), out);
        // Asked again only after 10 s.
        assertFalse(host.exec("render").contains("co_block"));
        server("{\"t\":\"co_block\",\"x\":0,\"y\":64,\"z\":0,\"entries\":[{\"player\":\"Ala\",\"action\":0,\"ago\":90,\"rolledBack\":true},"
                + "{\"player\":\"Bob\",\"action\":1,\"ago\":5}]}");
        out = host.exec("render");
        // 90 s shows as "1 min", while 5 s stays in seconds; rolledBack adds ↺.
        assertTrue(out.contains(" Ala · 1 min temu ↺\n") && out.contains(" Bob · 5 s temu\n"), out);
    }

    @Test
    void usersListReplacesTheLastOne() {
        connect("{}");
        // A colour without "#" ("e8303a") is also parsed.
        server("{\"t\":\"users\",\"users\":[{\"uuid\":\"" + BOB + "\",\"staff\":true,\"rank\":{\"name\":\"Admin\",\"color\":\"e8303a\"}},"
                + "{\"uuid\":\"" + ALA + "\",\"cape\":\"plomien\"}]}");
        assertTrue(GalteVikServer.isStaff(BOB) && !GalteVikServer.isStaff(ALA));
        assertEquals(0xE8303A, GalteVikServer.rankOf(BOB).color());
        assertEquals("plomien", GalteVikServer.capeOf(ALA));
        // A user entry without a cape key yields a null cape.
        assertNull(GalteVikServer.capeOf(BOB));
        server("{\"t\":\"users\",\"users\":[{\"uuid\":\"" + ALA + "\"}]}");
        // The second list replaces the first, so Bob no longer counts as a GalteVik user.
        assertFalse(GalteVikServer.usesGalteVik(BOB));
        assertTrue(GalteVikServer.usesGalteVik(ALA));
    }

    @Test
    void notesAskedAddedAndShown() {
        connect("{\"admin\":{\"notes\":true}}");
        String out = host.exec("open NotesScreen " + BOB + " Bob");
        // Opening the notes screen requests that target's notes.
        assertTrue(out.contains(SENT + "{\"t\":\"notes\",\"target\":\"" + BOB + "\"}\n"), out);
        host.exec("type xray?");
        out = host.exec("key enter");
        assertTrue(out.contains(SENT + "{\"t\":\"note_add\",\"target\":\"" + BOB + "\",\"text\":\"xray?\"}"), out);
        // Sending note_add does not mark the notes as loaded; only a notes list from the server
        // does that.
        assertFalse(GalteVikServer.notesLoaded(BOB));
        server("{\"t\":\"notes\",\"target\":\"" + BOB + "\",\"list\":[{\"id\":\"n1\",\"author\":\"Ala\",\"text\":\"sprawdzony, czysty\",\"at\":5}]}");
        assertTrue(host.exec("render").contains(" sprawdzony, czysty\n"));
        // A list for a target that is not a UUID is dropped.
        out = server("{\"t\":\"notes\",\"target\":\"Bob\",\"list\":[]}");
        assertFalse(out.contains("error"), out);
        // The list for the non-UUID target left Bob's single note untouched.
        assertEquals(1, GalteVikServer.notes(BOB).size());
    }

    @Test
    void teamWaypointsAndZones() {
        connect("{\"waypoints\":true}");
        assertTrue(GalteVikServer.teamWaypointsAllowed());
        server("{\"t\":\"waypoints\",\"list\":[{\"id\":\"w1\",\"name\":\"Baza\",\"x\":10,\"y\":64,\"z\":-5,\"color\":255,\"dim\":\"overworld\",\"author\":\"Ala\"},"
                + "{\"id\":\"w2\",\"name\":\"Farma\",\"x\":0,\"y\":70,\"z\":0,\"x2\":16,\"z2\":32,\"color\":0,\"dim\":\"overworld\"}]}");
        var base = GalteVikServer.teamWaypoints().get(0);
        var farm = GalteVikServer.teamWaypoints().get(1);
        // w1 has no x2/z2, so it is a point waypoint rather than a zone.
        assertTrue("w1".equals(base.teamId) && "Ala".equals(base.author) && !base.zone() && base.z == -5);
        // w2 carries x2 and z2, which makes it a zone.
        assertTrue(farm.zone() && farm.x2 == 16 && farm.z2 == 32);
    }

    @Test
    void newReportToastsAndAsksForTheList() {
        connect("{\"admin\":{\"reports\":true}}");
        String out = server("{\"t\":\"report_new\",\"open\":3,\"report\":{\"id\":12,\"reporter\":\"Ala\",\"target\":\"Bob\",\"targetUuid\":\"" + BOB
                + "\",\"reason\":\"xray\"}}");
        // The toast shows the report number, the reporter and the reason.
        assertTrue(out.contains("toast ") && out.contains("#12") && out.contains("Ala: xray"), out);
        // A new report also triggers a request for the full reports list.
        assertTrue(out.contains(SENT + "{\"t\":\"reports\"}"), out);
        // The open count is taken from the report_new message itself.
        assertEquals(3, GalteVikServer.reportsOpen());
    }
}
