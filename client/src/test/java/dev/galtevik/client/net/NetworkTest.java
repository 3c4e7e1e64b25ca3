/*
 * Boots a child game JVM and drives it through host commands on its standard input, reading back
 * everything it prints, while this JVM plays the other side of the Network server over WebSockets
 * as Bob, Dave and the game server. start() creates the server with three users and two
 * friendships and stores Dave's note before the game exists. It then connects Bob and launches the
 * child with its environment; stop() ends the child by closing its input. game() frames each
 * command with a "tick 0" marker and collects the printed lines up to the marker's echo, and
 * until() repeats commands because Network answers arrive asynchronously. All tests share one
 * game, one Bob socket and the two queues.
 */
package dev.galtevik.client.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.galtevik.stubs.network.NetworkServer;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NetworkClient and ShotShare against the replacement Network server on loopback. NetworkClient reads its settings from the
 * environment once, so the game runs in a child JVM with them set (main below, host commands on standard input); Alice plays
 * there, Bob and the game server "survival" are plain WebSockets here.
 */
class NetworkTest {
    /**
     * Fixed UUIDs, so that the server's user table, the friend pairs and the assertions on DM
     * senders and recipients all name the same players.
     */
    static final String ALICE = "5f1c2a9e-3b7d-4c61-9a0e-2d8f4b6c1a01", BOB = "8a3e6d20-7c4f-4e1b-b5d2-9f0a1c3e5b02",
        DAVE = "c27b9f41-0e5a-4d83-8c6f-4a1d7e2b9c03";
    /**
     * Matches a drawn text consisting of just "1" at any position, such as the listing line "text
     * 120,40 1"; (?m) lets ^ and $ anchor at each line of a render listing.
     */
    static final Pattern BADGE = Pattern.compile("(?m)^text \\d+,\\d+ 1$");
    @TempDir static Path gameDir;
    static NetworkServer server;
    static Process game;
    static PrintWriter commands;
    /**
     * Every line the child prints, added by the reader thread started in start(); game() drains it
     * up to its marker, so a line printed late lands in the next command's output.
     */
    static final BlockingQueue<String> printed = new LinkedBlockingQueue<>();
    /**
     * Everything the server sends Bob, added by his listener; dmToBob discards messages of other
     * types and non-matching texts while it searches.
     */
    static final BlockingQueue<JsonObject> toBob = new LinkedBlockingQueue<>();
    static WebSocket bob;

    @BeforeAll
    static void start() throws Exception {
        // Alice is friends with both Bob and Dave, while Bob and Dave are not friends; JsonParser
        // reads leniently, which is why keys and most values are unquoted.
        server = NetworkServer.start(JsonParser.parseString("{users: [{token: a, uuid: '" + ALICE + "', name: Alice}, {token: b, uuid: '" + BOB
            + "', name: Bob}, {token: d, uuid: '" + DAVE + "', name: Dave}], friends: [['" + ALICE + "', '" + BOB + "'], ['" + ALICE + "', '"
            + DAVE + "']], servers: [{name: survival, token: s}]}").getAsJsonObject(), null, 0);
        // Dave's note is stored before Alice's game starts: only history can bring it to her.
        BlockingQueue<JsonObject> toDave = new LinkedBlockingQueue<>();
        WebSocket dave = connect("token=d", (ws, m) -> toDave.add(m));
        dave.sendText(msg("dm", "to", ALICE, "text", "left you a note"), true);
        // Blocks until the first dm-type message reaches Dave, so the note is stored before he
        // leaves; a 10 s poll with nothing returns null, and the resulting NullPointerException
        // fails the whole class setup.
        while (!toDave.poll(10, TimeUnit.SECONDS).get("t").getAsString().equals("dm")) { }
        // Joined, so Dave is offline before Alice starts; friendsStateShowsBobsPresence expects to
        // see "Offline" for him.
        dave.sendClose(1000, "").join();
        // Bob stays connected for the whole class, so he counts as online when Alice's friend list
        // loads.
        bob = connect("token=b", (ws, m) -> toBob.add(m));

        // The child runs this class's main with the same java binary and class path; stderr is
        // merged into stdout so that errors also reach printed and the failure messages built from
        // it.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            System.getProperty("java.class.path"), NetworkTest.class.getName(), "--gameDir", gameDir.toString()).redirectErrorStream(true);
        // Token "a" and the panel server name "survival" must match the user and server entries
        // configured above.
        pb.environment().put("GALTEVIK_NETWORK_URL", server.wsUrl());
        pb.environment().put("GALTEVIK_NETWORK_TOKEN", "a");
        pb.environment().put("GALTEVIK_PANEL_SERVER", "survival");
        game = pb.start();
        // Autoflush makes each println reach the child at once; without it, game() would wait on
        // its marker until the 20 s timeout.
        commands = new PrintWriter(game.outputWriter(StandardCharsets.UTF_8), true);
        // A daemon thread, so it never keeps the test JVM alive; its stream ends when the child
        // exits.
        Thread.ofPlatform().daemon().start(() -> new BufferedReader(new InputStreamReader(game.getInputStream(), StandardCharsets.UTF_8))
            .lines().forEach(printed::add));
    }

    @AfterAll
    static void stop() throws InterruptedException {
        commands.close(); // the game quits at the end of its input
        if (!game.waitFor(10, TimeUnit.SECONDS)) game.destroy();
        server.stop();
    }

    /** The child game: the host's commands from standard input as in its Main, and "panel" prints NetworkClient's panel state. */
    public static void main(String[] args) throws Exception {
        // Main.start returns the Host that runs every command line except "panel".
        Host host = Main.start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // The "> " echo marks where each command's output begins; game() ends its read at the
            // echo "> tick 0".
            System.out.println("> " + line);
            if (line.equals("panel")) System.out.println(NetworkClient.panel() + " " + NetworkClient.panelReports());
            else host.exec(line);
        }
        // Reached when stop() closes the input; System.exit ends the JVM even if non-daemon
        // threads are still running.
        System.exit(0);
    }

    /**
     * Opens a socket whose query carries the token and, for a game server, its role and name; each
     * complete text message is parsed as a JSON object and passed to each, and join() blocks until
     * the handshake is done.
     */
    static WebSocket connect(String query, BiConsumer<WebSocket, JsonObject> each) {
        return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(server.wsUrl() + "?" + query), new WebSocket.Listener() {
            final StringBuilder buf = new StringBuilder();

            @Override
            public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                // A message may arrive in several fragments, so text accumulates in this
                // listener's own buffer until the last fragment and is then parsed in one piece.
                buf.append(data);
                if (last) {
                    each.accept(ws, JsonParser.parseString(buf.toString()).getAsJsonObject());
                    buf.setLength(0);
                }
                // java.net.http WebSocket delivers the next message only after request(1); without
                // this call the listener would stop after its first message.
                ws.request(1);
                return null;
            }
        }).join();
    }

    /**
     * Builds {"t":t} plus the alternating key/value pairs; for example, msg("dm", "to", ALICE,
     * "text", "hi") gives {"t":"dm","to":ALICE,"text":"hi"}. An odd-length kv throws
     * ArrayIndexOutOfBoundsException.
     */
    static String msg(String t, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o.toString();
    }

    /** Runs one host command in the child game; returns what it printed. */
    static String game(String command) throws InterruptedException {
        commands.println(command);
        // The child handles its input lines in order, so everything printed for the command
        // appears before the echo of this marker tick.
        commands.println("tick 0");
        StringBuilder out = new StringBuilder();
        // The collected output begins with the command's own "> " echo; a 20 s poll that returns
        // null means the child has stopped or hung.
        for (String line; !"> tick 0".equals(line = printed.poll(20, TimeUnit.SECONDS)); ) {
            if (line == null) fail("the game stopped answering:\n" + out);
            out.append(line).append('\n');
        }
        return out.toString();
    }

    /** Runs the commands again until what they print passes the check (the Network answers asynchronously). */
    static String until(Predicate<String> check, String... cmds) throws InterruptedException {
        String out = "";
        // Deadline of 15 s with a 100 ms pause between rounds; each round rebuilds the output from
        // scratch, so the check sees only the latest round.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15); System.nanoTime() < end; Thread.sleep(100)) {
            StringBuilder b = new StringBuilder();
            for (String c : cmds) b.append(game(c));
            if (check.test(out = b.toString())) return out;
        }
        // fail always throws; its generic return type only lets this method compile.
        return fail("never came:\n" + out);
    }

    /** Clicks where the game drew a text that matches. */
    static void click(String screen, String regex) throws InterruptedException {
        // Render listing lines read "text x,y content"; regex is not quoted, so callers pass
        // patterns, and the click lands 2 px right of and below the text's origin, inside its
        // glyphs.
        Matcher m = Pattern.compile("(?m)^text (\\d+),(\\d+) " + regex + "$").matcher(screen);
        if (!m.find()) fail("no " + regex + " in:\n" + screen);
        game("click " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 2));
    }

    static String lang(String key) {
        // Reads the mod's English lang file from the class path on every call, so assertions
        // follow the current label; a missing key throws NullPointerException.
        return JsonParser.parseReader(new InputStreamReader(NetworkTest.class.getResourceAsStream("/assets/galtevik/lang/en_us.json"),
            StandardCharsets.UTF_8)).getAsJsonObject().get(key).getAsString();
    }

    /** Bob's next DM whose text starts so, while the game keeps ticking. */
    static JsonObject dmToBob(String start) throws InterruptedException {
        // For up to 15 s: drain Bob's queue with 100 ms polls, then tick the game once so it keeps
        // sending and receiving.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15); System.nanoTime() < end; game("tick")) {
            for (JsonObject m; (m = toBob.poll(100, TimeUnit.MILLISECONDS)) != null; ) {
                if (m.get("t").getAsString().equals("dm") && m.getAsJsonObject("message").get("text").getAsString().startsWith(start)) return m;
            }
        }
        return fail("Bob got no DM " + start);
    }

    @Test
    void friendsStateShowsBobsPresence() throws Exception {
        // Bob announces a server and a rank; Alice's friends screen must show both, and also
        // "Offline" for Dave, who closed during setup.
        bob.sendText(msg("presence", "server", "bob.srv", "rank", "Mod"), true);
        until(s -> s.contains("bob.srv · Mod") && s.contains("Offline"), "open FriendsScreen", "render");
    }

    @Test
    void dmReachesBobAndShowsInTheChat() throws Exception {
        // Online friends come first, so the screen selects Bob: his name in the list and above the chat.
        until(s -> s.split(" Bob\n").length > 2, "open FriendsScreen", "render");
        // Types into the selected chat's input; enter then sends the DM, which the server forwards
        // to Bob's socket.
        game("type hi bob");
        game("key enter");
        JsonObject dm = dmToBob("hi bob");
        assertEquals(ALICE, dm.getAsJsonObject("message").get("from").getAsString());
        assertEquals(BOB, dm.getAsJsonObject("message").get("to").getAsString());
        // The sent text also appears as a line in Alice's chat.
        until(s -> s.contains(" hi bob\n"), "render");
    }

    @Test
    void openingDavesChatLoadsHistoryAndClearsUnread() throws Exception {
        // Waits for the badge produced by Dave's stored note before clicking his entry.
        String screen = until(s -> BADGE.matcher(s).find(), "open FriendsScreen", "render");
        click(screen, "Dave");
        // Opening the chat must fetch the history that holds the note and remove the badge.
        until(s -> s.contains(" left you a note\n") && !BADGE.matcher(s).find(), "render");
    }

    @Test
    void panelPreviewIsRelayedToTheGameServer() throws Exception {
        // Plays the game server: every relayed request is answered under its relay id, an lp_ping
        // with a pong and anything else with a list of one report.
        WebSocket survival = connect("token=s&client=server&server=survival", (ws, m) -> {
            boolean ping = m.getAsJsonObject("payload").get("t").getAsString().equals("lp_ping");
            ws.sendText(msg("relay", "id", m.get("id").getAsLong(), "payload", JsonParser.parseString(ping
                ? "{t: pong, server: Survival, players: 7, maxPlayers: 20, tps: 19.5}"
                : "{t: reports, reports: [{id: 3, target: Griefer, reason: xray, createdAt: 5}]}")), true);
        });
        // The title screen asks the panel when it opens; the stand-in's 480-wide window hides its dock, so "panel" reads the state.
        until(s -> s.contains("Panel[name=Survival, offline=false, players=7, maxPlayers=20, tps=19.5, reportsOpen=-1, duty=null] "
            + "[PanelReport[id=3, target=Griefer, reason=xray, at=5]]"), "open ModernTitleScreen", "panel");
        // Disconnects, so later panel lookups find no game server connected.
        survival.sendClose(1000, "").join();
    }

    @Test
    void panelPreviewShowsTheGameServerOffline() throws Exception {
        // With no "survival" socket connected, the panel reports offline with an empty name.
        until(s -> s.contains("Panel[name=, offline=true,"), "open ModernTitleScreen", "panel");
    }

    /** The screenshot key saves a shot in screenshots/, and ShotShare offers it in chat once it is written. */
    @Test
    void screenshotKeyOffersTheNewShotInChat() throws Exception {
        // The shot is taken inside a joined world; leave at the end returns the shared game to the
        // menus.
        game("join");
        game("key f2");
        // Ticks 10 at a time until chat offers the shot, with the share label taken from the lang
        // file.
        until(s -> s.contains("chat \ud83d\udcf7 [" + lang("galtevik.shot.friend") + "]"), "tick 10");
        game("leave");
    }

    @Test
    void sharedScreenshotIsUploadedAndServedBack() throws Exception {
        // A 4x3 image with one coloured pixel, so the served bytes are compared against a file
        // with real content.
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xE8303A);
        Path shot = Files.createDirectories(gameDir.resolve("screenshots")).resolve("shot.png");
        ImageIO.write(img, "png", shot.toFile());
        // Gallery -> the shot -> "send to a friend" -> Bob: ShotShare uploads it and DMs Bob the link.
        until(s -> s.contains(" Bob\n"), "open FriendsScreen", "render");
        // The friends screen was loaded first so that Bob is available as a recipient; then the
        // gallery opens.
        game("open ScreenshotsScreen");
        // A gallery entry is labelled with a date in dd.mm.yyyy form followed by more text.
        click(game("render"), "\\d\\d\\.\\d\\d\\.\\d{4} .*");
        click(game("render"), lang("galtevik.shot.friend"));
        click(game("render"), "Bob");
        // The camera emoji is two UTF-16 chars and is followed by a space, so substring(3) leaves
        // just the URL.
        String url = dmToBob("📷 ").getAsJsonObject("message").get("text").getAsString().substring(3);
        HttpResponse<byte[]> res = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, res.statusCode());
        // The server must return the file byte for byte, not a re-encoded image.
        assertArrayEquals(Files.readAllBytes(shot), res.body());
    }
}
