/*
 * Tests the staff screens against a simulated GalteVik plugin on galtevik:main. `connect` opens a
 * fresh connection and sends the welcome payload with the granted permissions, `server` feeds
 * further plugin payloads, and `render`, `click` and `type` drive the open screen. Each test
 * asserts the exact JSON the screen sends back, as printed by the host. The host is started once
 * and shared, so each test reconnects first, and the reply-driven steps follow the order request,
 * `server` reply, optional `tick`, then click. Helpers locate labels in the rendered frame, so
 * positions come from the layout rather than fixed numbers, except in the hidden-row test.
 */
package dev.galtevik.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.admin.AdminActions;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The staff screens as the plugin feeds them on galtevik:main, and what their clicks send back. */
class StaffScreensTest {
    /**
     * `sent` looks for SENT, the JSON and a newline together, so the expected JSON must match the
     * sent line exactly, key order included.
     */
    static final String CH = "galtevik:main", SENT = "send payload " + CH + " ";
    /**
     * A fixed UUID, so that expected payloads can embed it literally.
     */
    static final UUID BOB = UUID.fromString("8a3e6d20-7c4f-4e1b-b5d2-9f0a1c3e5b02");
    @TempDir static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        // Started without a connection; every test makes its own with `connect` or `join`.
        host = Main.start("--gameDir", gameDir.toString());
    }

    /** A fresh connection to a GalteVik server granting these permissions. */
    static void connect(String perms) {
        host.exec("join 127.0.0.1");
        host.exec("register " + CH);
        // The single reason template (Spam, mute, 1h) is what the panel test picks to fill in the
        // reason and duration.
        server("{\"t\":\"welcome\",\"v\":\"1.0\",\"perms\":" + perms + ",\"reasons\":[{\"label\":\"Spam\",\"type\":\"mute\",\"duration\":\"1h\"}]}");
    }

    static String server(String json) {
        // Returns what handling the payload printed, so replies can be joined into one output, as
        // the region editor test does.
        return host.exec("payload " + CH + " " + json);
    }

    /** The open screen's part of a frame. */
    static String screen() {
        String frame = host.exec("render");
        // Keeps everything from the "-- " header line on; if the marker is absent, indexOf gives
        // -1 and the whole frame is kept.
        return frame.substring(frame.indexOf("\n-- ") + 1);
    }

    static String click(String text) {
        return click(text, 0);
    }

    /** Clicks into the nth (from 0) text of the open screen drawn exactly so; returns what the click printed. */
    static String click(String text, int nth) {
        String frame = screen();
        // Multiline anchors make the text match a whole drawn line; quoting keeps labels such as
        // "×", "…" or "?" literal, and the coordinates may be negative.
        Matcher m = Pattern.compile("(?m)^text (-?\\d+),(-?\\d+) " + Pattern.quote(text) + "$").matcher(frame);
        // Calls find nth + 1 times, each of which must succeed, which leaves m on the nth match.
        for (int i = 0; i <= nth; i++) assertTrue(m.find(), "no " + text + " in\n" + frame);
        // Moves 2 px right per character and 2 px down, so longer labels are hit nearer their
        // middle; "Bob" at 10,20 becomes "click 16 22".
        return host.exec("click " + (Integer.parseInt(m.group(1)) + 2 * text.length()) + " " + (Integer.parseInt(m.group(2)) + 2));
    }

    static void sent(String out, String json) {
        assertTrue(out.contains(SENT + json + "\n"), out);
    }

    static final String PUNISH = "{\"admin\":{\"panel\":true,\"kick\":true,\"warn\":true,\"mute\":true,\"ban\":true,\"vanish\":true,\"lag\":true}}";

    static void panelWithBob() {
        connect(PUNISH);
        host.exec("open PlayerPanelScreen null");
        // Bob is muted; alice has a random UUID, a high ping and no muted field.
        server("{\"t\":\"players\",\"players\":[{\"uuid\":\"" + BOB + "\",\"name\":\"Bob\",\"ping\":40,\"world\":\"world\",\"muted\":true},"
                + "{\"uuid\":\"" + UUID.randomUUID() + "\",\"name\":\"alice\",\"ping\":400}]}");
    }

    @Test
    void panelPunishesWithTheReasonTemplate() {
        panelWithBob();
        String list = screen();
        // alice must be listed above Bob.
        assertTrue(list.indexOf(" alice\n") < list.indexOf(" Bob\n"), list);
        click("Szukaj gracza…");
        // Typing "bO" must still find Bob, so the filter ignores case, and the online count drops
        // to 1.
        host.exec("type bO");
        list = screen();
        assertTrue(list.contains(" Online: 1\n") && !list.contains(" alice\n"), list);
        click("Bob");
        // Picking the template fills in its reason and its 1h duration for the action that
        // follows.
        click("Spam");
        sent(click("Wycisz"), "{\"t\":\"action\",\"action\":\"mute\",\"target\":\"" + BOB + "\",\"reason\":\"Spam\",\"duration\":\"1h\"}");
        // Kick and warn carry no duration; unmute no reason either.
        sent(click("Wyrzuć"), "{\"t\":\"action\",\"action\":\"kick\",\"target\":\"" + BOB + "\",\"reason\":\"Spam\"}");
        sent(click("Odcisz"), "{\"t\":\"action\",\"action\":\"unmute\",\"target\":\"" + BOB + "\",\"reason\":\"\"}");
    }

    @Test
    void banAsksFirst() {
        panelWithBob();
        click("Bob");
        String out = click("Zbanuj");
        // The first ban click sends nothing and opens a confirmation instead.
        assertFalse(out.contains("\"ban\""), out);
        assertInstanceOf(ConfirmScreen.class, host.mc().gui.screen());
        // Declining returns to the panel without sending.
        out = click("No");
        assertFalse(out.contains("\"ban\""), out);
        assertInstanceOf(PlayerPanelScreen.class, host.mc().gui.screen());
        click("Zbanuj");
        // An empty time bans for good.
        sent(click("Yes"), "{\"t\":\"action\",\"action\":\"ban\",\"target\":\"" + BOB + "\",\"reason\":\"\",\"duration\":\"perm\"}");
        // After confirming, the panel is shown again.
        assertInstanceOf(PlayerPanelScreen.class, host.mc().gui.screen());
    }

    @Test
    void vanishFollowsTheActionResult() {
        panelWithBob();
        // Vanish acts on the clicking staff member, so it carries no target.
        sent(click("Vanish: wył."), "{\"t\":\"action\",\"action\":\"vanish\",\"reason\":\"\"}");
        // The label follows the vanished flag of the result, and its message is shown.
        server("{\"t\":\"action_result\",\"ok\":true,\"message\":\"Jesteś niewidoczny\",\"vanished\":true}");
        click("Bob");
        String frame = screen();
        assertTrue(frame.contains(" Vanish: wł.\n") && frame.contains(" Jesteś niewidoczny\n"), frame);
    }

    /**
     * Two worlds, the nether with only a chunk count; two chunk rows, one heavy on entities (top:
     * item) and one with 30 tiles and 12 hoppers.
     */
    static final String LAG = "{\"t\":\"lag\",\"tps\":18.2,\"mspt\":40.1,\"worlds\":[{\"name\":\"world\",\"chunks\":400,\"entities\":900,\"tiles\":50,\"players\":3},"
            + "{\"name\":\"world_nether\",\"chunks\":10}],\"types\":[{\"type\":\"item\",\"count\":300}],\"chunks\":[{\"world\":\"world\",\"cx\":1,\"cz\":-3,"
            + "\"entities\":120,\"tiles\":4,\"top\":\"item\"},{\"world\":\"world\",\"cx\":5,\"cz\":5,\"entities\":2,\"tiles\":30,\"hoppers\":12}]}";

    @Test
    void lagScanShownAndChunksActedOn() {
        panelWithBob();
        sent(click("Lagi serwera"), "{\"t\":\"lag\"}");
        server(LAG);
        String frame = screen();
        // The TPS value and the first world's card line, made from its entities, tiles and
        // players.
        assertTrue(frame.contains(" 18.2\n") && frame.contains(" 900 bytów · 50 bloków z danymi · 3 graczy\n"), frame);
        // The first TP button belongs to chunk 1,-3, the row with 120 entities.
        sent(click("TP"), "{\"t\":\"lag_tp\",\"world\":\"world\",\"cx\":1,\"cz\":-3}");
        // The hopper filter ranks the hopper chunk first.
        click("Leje");
        sent(click("Wyczyść"), "{\"t\":\"lag_clear\",\"world\":\"world\",\"cx\":5,\"cz\":5}");
        // The world card cycles; a scan on cooldown keeps the report.
        click("1/2 ›");
        // A cooldown reply carries no data, and the second world's card must still be shown.
        server("{\"t\":\"lag\",\"cooldown\":true}");
        assertTrue(screen().contains(" ŚWIAT WORLD_NETHER\n"));
        // Escape returns to the panel the lag screen was opened from.
        host.exec("key escape");
        assertInstanceOf(PlayerPanelScreen.class, host.mc().gui.screen());
    }

    @Test
    void consoleShowsTheLogAndSendsCommands() {
        connect("{\"admin\":{\"console\":true}}");
        // Opening the console asks for the history after id 0.
        sent(host.exec("open ConsoleScreen null"), "{\"t\":\"console_history\",\"after\":0}");
        server("{\"t\":\"console\",\"restart\":\"5 min\",\"lines\":[{\"id\":1,\"text\":\"[Server] Done\"},{\"id\":2,\"text\":\"[WARN] lag\"}]}");
        // Lines already seen are skipped.
        server("{\"t\":\"console\",\"lines\":[{\"id\":2,\"text\":\"[WARN] lag\"},{\"id\":3,\"text\":\"[Server] Saved\"}]}");
        String frame = screen();
        // Splitting with limit -1 counts occurrences: the pieces minus one must be 1, so id 2
        // appears once.
        assertEquals(1, frame.split(" \\[WARN\\] lag\n", -1).length - 1, frame);
        assertTrue(frame.contains(" [Server] Saved\n") && !frame.contains("restart o"), frame);
        host.exec("type say hej");
        // "after" is 3, the highest line id received.
        sent(host.exec("key enter"), "{\"t\":\"console_send\",\"cmd\":\"say hej\",\"after\":3}");
        // The up key recalls the last command, so enter sends it again.
        host.exec("key up");
        sent(host.exec("key enter"), "{\"t\":\"console_send\",\"cmd\":\"say hej\",\"after\":3}");
        sent(click("TPS"), "{\"t\":\"console_send\",\"cmd\":\"tps\",\"after\":3}");
        // A restart takes a second click.
        assertFalse(click("Restart 1 min").contains("console_restart"));
        sent(click("Na pewno?"), "{\"t\":\"console_restart\",\"minutes\":1,\"after\":3}");
    }

    /**
     * Only vip is manageable; the staff track runs vip then admin.
     */
    static final String GROUPS = "{\"t\":\"lp_groups\",\"groups\":[{\"name\":\"default\"},{\"name\":\"vip\",\"weight\":10,\"prefix\":\"&6[VIP]\",\"manageable\":true},"
            + "{\"name\":\"admin\",\"weight\":100}],\"tracks\":[{\"name\":\"staff\",\"groups\":[\"vip\",\"admin\"]}]}";

    @Test
    void luckPermsGroupEdited() {
        connect("{\"admin\":{\"luckperms\":true}}");
        sent(host.exec("open LuckPermsScreen null"), "{\"t\":\"lp_groups\"}");
        server(GROUPS);
        host.exec("tick");
        sent(click("vip"), "{\"t\":\"lp_group\",\"name\":\"vip\"}");
        server("{\"t\":\"lp_group\",\"name\":\"vip\",\"weight\":10,\"prefix\":\"&6[VIP]\",\"parents\":[\"default\"],\"permissions\":[{\"node\":\"essentials.fly\"}],\"members\":1,\"memberNames\":[\"Bob\"]}");
        host.exec("tick");
        assertTrue(screen().contains(" essentials.fly\n"));
        click("Uprawnienie, np. essentials.fly");
        host.exec("type essentials.home");
        // Clicking "true" toggles the value, which is why the add sends false.
        click("true");
        // Every lp_group_action carries node, duration, text and number, empty or 0 when unused;
        // only perm_add carries a value.
        sent(click("Dodaj"), "{\"t\":\"lp_group_action\",\"name\":\"vip\",\"action\":\"perm_add\",\"node\":\"essentials.home\",\"value\":false,"
                + "\"duration\":\"\",\"text\":\"\",\"number\":0}");
        sent(click("×"), "{\"t\":\"lp_group_action\",\"name\":\"vip\",\"action\":\"perm_remove\",\"node\":\"essentials.fly\",\"duration\":\"\",\"text\":\"\",\"number\":0}");
        // A parent is drawn as its name, two spaces and "×".
        sent(click("default  ×"), "{\"t\":\"lp_group_action\",\"name\":\"vip\",\"action\":\"parent_remove\",\"node\":\"default\",\"duration\":\"\",\"text\":\"\",\"number\":0}");
        // Deleting a group takes a second, confirming click.
        assertFalse(click("Usuń grupę").contains("delete"));
        sent(click("Na pewno usunąć?"), "{\"t\":\"lp_group_action\",\"name\":\"vip\",\"action\":\"delete\",\"node\":\"\",\"duration\":\"\",\"text\":\"\",\"number\":0}");
        click("Nowa grupa…");
        host.exec("type Moderator");
        // The typed "Moderator" is sent lowercased.
        sent(click("+"), "{\"t\":\"lp_group_action\",\"name\":\"moderator\",\"action\":\"create\",\"node\":\"\",\"duration\":\"\",\"text\":\"\",\"number\":0}");
    }

    @Test
    void ranksGivenRemovedAndPromoted() {
        connect("{\"admin\":{\"ranks\":true}}");
        // Opening the ranks screen asks for both the group list and Bob's groups.
        String out = host.exec("open RanksScreen " + BOB + " Bob null");
        sent(out, "{\"t\":\"lp_groups\"}");
        sent(out, "{\"t\":\"lp_user\",\"uuid\":\"" + BOB + "\"}");
        server(GROUPS);
        // Bob holds vip with no expiry, as his primary group, and admin with an expiry.
        server("{\"t\":\"lp_user\",\"uuid\":\"" + BOB + "\",\"primary\":\"vip\",\"groups\":[{\"group\":\"vip\"},{\"group\":\"admin\",\"expiry\":4102444800}]}");
        host.exec("tick");
        // The vip row shows it as permanent and primary.
        assertTrue(screen().contains(" na stałe · główna\n"));
        click("Czas, np. 30d");
        host.exec("type 30d");
        // Only manageable groups can be given.
        assertFalse(click("admin", 1).contains("lp_user_action"));
        // Giving vip uses the typed duration.
        sent(click("[VIP] vip", 1), "{\"t\":\"lp_user_action\",\"uuid\":\"" + BOB + "\",\"action\":\"add\",\"group\":\"vip\",\"duration\":\"30d\",\"world\":\"\"}");
        // Removal is sent with an empty duration even though one was typed.
        sent(click("Usuń"), "{\"t\":\"lp_user_action\",\"uuid\":\"" + BOB + "\",\"action\":\"remove\",\"group\":\"vip\",\"duration\":\"\",\"world\":\"\"}");
        // The arrow promotes Bob along the staff track.
        sent(click("↑"), "{\"t\":\"lp_track\",\"uuid\":\"" + BOB + "\",\"track\":\"staff\",\"action\":\"promote\"}");
    }

    /** A JSON array of n items. */
    static String list(int n, java.util.function.IntFunction<String> item) {
        // For example, list(3, i -> "" + i) gives "[0,1,2]".
        return "[" + String.join(",", java.util.stream.IntStream.range(0, n).mapToObj(item).toList()) + "]";
    }

    /** Rows that do not fit are not drawn; a click in the strip below the last drawn one, or on what covers it, acts on none of them. */
    @Test
    void clicksBelowTheLastShownRowReachNoHiddenRow() {
        connect("{\"admin\":{\"luckperms\":true,\"ranks\":true}}");
        host.exec("open LuckPermsScreen null");
        // Ten manageable groups g0 to g9, more than the lists can draw.
        server("{\"t\":\"lp_groups\",\"groups\":" + list(10, i -> "{\"name\":\"g" + i + "\",\"manageable\":true}") + "}");
        host.exec("tick");
        click("g0");
        server("{\"t\":\"lp_group\",\"name\":\"g0\",\"parents\":[],\"permissions\":" + list(8, i -> "{\"node\":\"perm.n" + i + "\"}")
                + ",\"members\":0,\"memberNames\":[]}");
        host.exec("tick");
        // Five permission rows are drawn; 3 px of the list remain below them, in the × column.
        assertTrue(screen().contains(" perm.n4\n") && !screen().contains(" perm.n5\n"));
        // This point lies in that 3 px strip, yet no remove is sent for the undrawn perm.n5.
        assertFalse(host.exec("click 440 224").contains("perm_remove"));
        // Eight of the ten groups are drawn; 18 px of the list remain below them.
        host.exec("open RanksScreen " + BOB + " Bob null");
        assertFalse(screen().contains(" g8\n"));
        // A click in the 18 px strip under the eighth drawn group reaches neither g8 nor g9.
        assertFalse(host.exec("click 300 235").contains("lp_user_action"));
        // Seven one-line notes scrolled by a notch: the seventh's × lies under the add button, and the click adds.
        host.exec("open NotesScreen " + BOB + " Bob null");
        server("{\"t\":\"notes\",\"target\":\"" + BOB + "\",\"list\":"
                + list(7, i -> "{\"id\":\"n" + i + "\",\"author\":\"Ala\",\"text\":\"note " + i + "\",\"at\":0}") + "}");
        // Scrolls the note list one notch, so the seventh note moves up beneath the add button.
        host.exec("scroll 240 120 -1");
        host.exec("type keep an eye");
        // The add button takes the click and adds the typed text; the × beneath it is not
        // triggered.
        String out = host.exec("click 400 232");
        assertFalse(out.contains("note_remove"), out);
        assertTrue(out.contains("note_add"), out);
    }

    /**
     * Report 3 is open with a location, 4 is claimed by "Player", and 1 is closed.
     */
    static final String REPORTS = "{\"t\":\"reports\",\"open\":2,\"reports\":[{\"id\":3,\"reporter\":\"Ala\",\"target\":\"Bob\",\"targetUuid\":\"" + BOB
            + "\",\"reason\":\"xray\",\"world\":\"world\",\"x\":10,\"y\":12,\"z\":-40,\"status\":\"open\"},{\"id\":4,\"reporter\":\"Ala\",\"target\":\"Ewa\","
            + "\"targetUuid\":\"" + BOB + "\",\"reason\":\"spam\",\"status\":\"claimed\",\"handler\":\"Player\"},{\"id\":1,\"reporter\":\"Ola\",\"target\":\"Jan\","
            + "\"targetUuid\":\"" + BOB + "\",\"reason\":\"grief\",\"status\":\"closed\"}]}";

    @Test
    void reportsClaimedAndClosedWithAReply() {
        connect("{\"admin\":{\"reports\":true}}");
        String out = host.exec("open ReportsScreen");
        sent(out, "{\"t\":\"reports\"}");
        // Opening also asks for the duty state without toggling it.
        sent(out, "{\"t\":\"duty\",\"toggle\":false}");
        server(REPORTS);
        server("{\"t\":\"duty\",\"on\":true,\"list\":[\"Player\",\"Ola\"]}");
        screen();
        String frame = screen();
        // The default view shows report 3's location and the duty list, and hides closed report 1.
        assertTrue(frame.contains(" world  10 12 -40\n") && frame.contains(" Dyżur: Player, Ola\n") && !frame.contains(" #1 Jan\n"), frame);
        out = click("Przejmij i teleportuj");
        // One click sends the claim, then the teleport, in that order.
        assertTrue(out.indexOf("{\"t\":\"report_action\",\"id\":3,\"action\":\"claim\"}") < out.indexOf("{\"t\":\"report_action\",\"id\":3,\"action\":\"tp_place\"}"), out);
        sent(out, "{\"t\":\"report_action\",\"id\":3,\"action\":\"tp_place\"}");
        // "Mine" holds the report this player handles; closing sends the chosen reply.
        click("Moje");
        screen();
        // Picking a reply sets the text that the close carries.
        click("Ukarany");
        sent(click("Zamknij"), "{\"t\":\"report_action\",\"id\":4,\"action\":\"close\",\"reply\":\"Gracz został ukarany. Dziękujemy za zgłoszenie!\"}");
        click("Zamknięte");
        screen();
        // The closed tab holds report 1, which can be reopened.
        sent(click("Otwórz ponownie"), "{\"t\":\"report_action\",\"id\":1,\"action\":\"reopen\"}");
        // The duty button sends a toggle.
        sent(click("Na dyżurze"), "{\"t\":\"duty\",\"toggle\":true}");
    }

    @Test
    void regionEditedFromTheScreen() {
        // Region permissions sit at the top level, not under "admin".
        connect("{\"regions\":true,\"regionsEdit\":true}");
        // market has inside set, marking the region the player stands in.
        server("{\"t\":\"regions\",\"regions\":[{\"id\":\"spawn\",\"priority\":5,\"min\":[0,0,0],\"max\":[9,255,9]},"
                + "{\"id\":\"market\",\"priority\":1,\"inside\":true,\"min\":[-5,60,-5],\"max\":[5,80,5]}]}");
        // The region the player stands in is picked.
        String out = host.exec("open RegionEditorScreen null");
        sent(out, "{\"t\":\"regions\"}");
        // Details are asked for the region the player stands in.
        sent(out, "{\"t\":\"region_info\",\"id\":\"market\"}");
        server("{\"t\":\"region_info\",\"id\":\"market\",\"type\":\"cuboid\",\"priority\":1,\"min\":[-5,60,-5],\"max\":[5,80,5],\"owners\":[\"Ala\"],"
                + "\"members\":[],\"flags\":{\"pvp\":\"allow\",\"greeting\":\"§aWitaj\"}}");
        host.exec("tick");
        String frame = screen();
        // Sizes count both bounds: 5 - (-5) + 1 = 11 and 80 - 60 + 1 = 21; the greeting's § is
        // shown as &.
        assertTrue(frame.contains(" prostopadłościan 11×21×11 · priorytet 1 · -5 60 -5 → 5 80 5\n") && frame.contains(" &aWitaj\n"), frame);
        String edit = "{\"t\":\"region_edit\",\"id\":\"market\",\"action\":";
        // Flags cycle: none -> allow -> deny -> none.
        sent(click("PvP"), edit + "\"flag\",\"flag\":\"pvp\",\"value\":\"deny\"}");
        // build had no value, so one click sets allow.
        sent(click("Budowanie"), edit + "\"flag\",\"flag\":\"build\",\"value\":\"allow\"}");
        // Priority 1 plus one is sent as 2.
        sent(click("Priorytet +"), edit + "\"priority\",\"priority\":2}");
        click("nick gracza");
        host.exec("type Ewa");
        sent(click("+ Członek"), edit + "\"member_add\",\"player\":\"Ewa\"}");
        // The first delete click only arms it.
        assertFalse(click("Usuń").contains("region_edit"));
        sent(click("Usuń"), edit + "\"delete\"}");
    }

    /** The region editor asks for a region's details once per region picked: not again on the reply's rebuild, nor twice a click. */
    @Test
    void regionEditorAsksOncePerPickedRegion() {
        connect("{\"regions\":true}");
        server("{\"t\":\"regions\",\"regions\":[{\"id\":\"spawn\",\"min\":[0,0,0],\"max\":[9,255,9]},{\"id\":\"market\",\"inside\":true,\"min\":[-5,60,-5],\"max\":[5,80,5]}]}");
        // The id is appended last, so each reply is completed with a different region.
        String info = "{\"t\":\"region_info\",\"min\":[0,0,0],\"max\":[1,1,1],\"owners\":[],\"members\":[],\"flags\":{},\"id\":";
        // Every step's output is joined, so all region_info requests are counted in send order.
        String out = host.exec("open RegionEditorScreen null") + server(info + "\"market\"}") + host.exec("tick")
                + click("spawn") + server(info + "\"spawn\"}") + host.exec("tick") + click("market");
        Matcher m = Pattern.compile(Pattern.quote(SENT + "{\"t\":\"region_info\",\"id\":\"") + "(\\w+)").matcher(out);
        // One request on opening and one per click; the replies and ticks add none.
        assertEquals(List.of("market", "spawn", "market"), m.results().map(r -> r.group(1)).toList(), out);
    }

    @Test
    void rollbackNeedsTwoClicks() {
        connect("{\"admin\":{\"coreprotect\":true}}");
        host.exec("open RollbackScreen " + BOB + " Bob null");
        assertFalse(click("Cofnij zmiany gracza Bob").contains("co_rollback"));
        // Neither a time nor a radius is typed, so 1h and 50 are what the screen sends by itself.
        sent(click("Na pewno? Kliknij, aby cofnąć zmiany Bob"), "{\"t\":\"co_rollback\",\"target\":\"" + BOB + "\",\"time\":\"1h\",\"radius\":50}");
    }

    @Test
    void tabMenuActsOnThePlayer() {
        connect("{\"admin\":{\"tp\":true,\"freeze\":true}}");
        host.exec("entity player Bob 3 64 3");
        // Bob's UUID is taken as that of the only player in the level other than the local one.
        UUID bob = host.mc().level.players().stream().filter(p -> p != host.mc().player).findFirst().orElseThrow().getUUID();
        host.exec("open InteractiveTabScreen");
        click("Bob");
        sent(click("Zamroź do sprawdzenia"), "{\"t\":\"action\",\"action\":\"freeze\",\"target\":\"" + bob + "\",\"reason\":\"\"}");
        // The freeze also shows a status line naming the player.
        assertTrue(screen().contains(" Zamrożono Bob\n"));
        click("Bob");
        click("Kopiuj nick");
        assertEquals("Bob", host.mc().keyboardHandler.getClipboard());
        click("Bob");
        sent(click("TP"), "{\"t\":\"action\",\"action\":\"tp\",\"target\":\"" + bob + "\",\"reason\":\"\"}");
        // Teleporting closes the screen.
        assertNull(host.mc().gui.screen());
        // Without the plugin TP is a plain command.
        host.exec("join 127.0.0.1");
        host.exec("entity player Bob 3 64 3");
        host.exec("open InteractiveTabScreen");
        click("Bob");
        // TP is then sent as a chat command with the name instead of a payload.
        assertTrue(click("TP").contains("send command tp Bob\n"));
    }

    /** A double click on a player row opens the panel, on a screen not drawn before (the host lays out a frame first). */
    @Test
    void tabDoubleClickOpensThePlayerPanel() {
        connect("{\"admin\":{\"panel\":true}}");
        host.exec("entity player Bob 3 64 3");
        host.exec("open InteractiveTabScreen");
        // The first click selects the row; the second at the same point makes the double click.
        host.exec("click 350 93");
        assertTrue(host.exec("click 350 93").contains("screen -> PlayerPanelScreen"));
    }

    @Test
    void actionTilesSendTheirCommands() {
        host.exec("join 127.0.0.1");
        // Lists the commands the server knows; the tiles depend on this list.
        host.exec("commands gamemode give minecraft:give time");
        host.exec("open AdminActionsScreen");
        String frame = screen();
        // The save tile is absent because its command is not in that list.
        assertFalse(frame.contains(" Zapisz świat\n"), frame);
        assertTrue(click("Kreat…").contains("send command gamemode creative\n"));
        // A sent tile reports the command on the screen.
        assertTrue(screen().contains(" Wysłano: /gamemode creative\n"));
        // The server knows minecraft:give, so the item shortcut uses it.
        assertTrue(click("Kompas").contains("send command minecraft:give @s minecraft:compass 1\n"));
    }

    /** Runs AdminActions.command as a task of the game's next tick; returns what that tick printed. */
    static String command(String command) {
        // Queues the call on the game's executor; the following tick runs it, and its output is
        // returned.
        host.mc().execute(() -> AdminActions.command(command));
        return host.exec("tick");
    }

    @Test
    void tooLongCommandsTakeAnotherRoute() {
        // 260 characters of name make the command too long for the normal route.
        String give = "give @s minecraft:stone[custom_name='" + "x".repeat(260) + "']";
        // Singleplayer runs it on the server thread.
        host.exec("join");
        // In singleplayer the command runs as a server command.
        assertTrue(command(give).contains("server command " + give + "\n"));
        // A GalteVik server takes it through the plugin.
        connect("{}");
        sent(command(give), "{\"t\":\"command\",\"cmd\":\"" + give + "\"}");
        // The plugin takes only give commands; elsewhere it is refused in chat.
        String out = command("tellraw @a " + "x".repeat(260));
        // A refused command is reported in chat, and nothing is sent.
        assertTrue(out.contains("chat Komenda jest za długa") && !out.contains("send"), out);
        // The same give on a server without the plugin is refused too.
        host.exec("join 127.0.0.1");
        out = command(give);
        assertTrue(out.contains("chat Komenda jest za długa") && !out.contains("send"), out);
    }
}
