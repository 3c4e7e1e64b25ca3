package dev.galtevik.client.net;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import dev.galtevik.client.screen.SkinsScreen;
import dev.galtevik.stubs.AccountService;
import dev.galtevik.stubs.network.NetworkServer;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The skin desk loads by link and by nick, shows the GalteVik Network gallery, and applies through the plugin. */
@Timeout(60)
class SkinsTest {
    @TempDir static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", dir.resolve("game").toString());
    }

    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /** Repeats the command (each run also runs the queued tasks) until what it printed holds the text; returns that. */
    static String until(Supplier<String> command, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            String out = command.get();
            if (out.contains(text)) return out;
        }
        throw new AssertionError("never shown: " + text);
    }

    static int[] at(String render, String text) {
        Matcher m = Pattern.compile("(?m)^text (-?\\d+),(-?\\d+) " + Pattern.quote(text)).matcher(render);
        assertTrue(m.find(), "no text " + text + " in\n" + render);
        return new int[] {Integer.parseInt(m.group(1)) + 1, Integer.parseInt(m.group(2)) + 2};
    }

    @Test
    void loadsByLink() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] png = png();
        http.createContext("/skin.png", ex -> { ex.sendResponseHeaders(200, png.length); ex.getResponseBody().write(png); ex.close(); });
        http.start();
        try {
            host.exec("open SkinsScreen");
            host.exec("type http://127.0.0.1:" + http.getAddress().getPort() + "/skin.png");
            host.exec("key enter");
            until(() -> host.exec("render"), "NameMC");
        } finally {
            http.stop(0);
        }
    }

    /** An offline account asks the plugin to set the skin loaded by nick; an unknown nick says so. */
    @Test
    void offlineApplySendsSkinSet() throws Exception {
        AccountService accounts = AccountService.start();
        accounts.skin("Alex_W", png(), true);
        System.setProperty("galtevik.accounts.url", accounts.url());
        try {
            host.exec("join 127.0.0.1");
            host.exec("register galtevik:main");
            host.exec("payload galtevik:main {\"t\":\"welcome\",\"v\":\"1.0\"}");
            host.exec("open SkinsScreen");
            host.exec("type Nobody_here");
            host.exec("key enter");
            until(() -> host.exec("render"), "Nie znaleziono skina gracza Nobody_here");
            host.exec("open SkinsScreen");
            host.exec("type Alex_W");
            host.exec("key enter");
            // The button comes alive in the frame after the skin has loaded.
            int[] apply = at(host.exec("render"), "Ustaw skin");
            until(() -> host.exec("render") + host.exec("click " + apply[0] + " " + apply[1]), "send payload galtevik:main {\"t\":\"skin_set\",\"nick\":\"Alex_W\"}");
        } finally {
            accounts.stop();
            System.clearProperty("galtevik.accounts.url");
        }
    }

    @Test
    void menuSideButtonOpensSkins() {
        host.exec("open GalteVikMenuScreen");
        int[] skiny = at(host.exec("render"), "Skiny");
        host.exec("click " + skiny[0] + " " + skiny[1]);
        assertInstanceOf(SkinsScreen.class, host.mc().gui.screen());
    }

    /**
     * NetworkClient reads GALTEVIK_NETWORK_URL / TOKEN from the environment only, so this host runs in a child JVM
     * (Main on standard input) with them pointing at the GalteVik Network replacement.
     */
    @Test
    void galleryPageFromTheNetwork() throws Exception {
        Files.write(dir.resolve("red.png"), png());
        NetworkServer net = NetworkServer.start(JsonParser.parseString("{\"users\":[{\"token\":\"t1\",\"uuid\":\""
                + host.mc().getUser().getProfileId() + "\",\"name\":\"Player\"}],"
                + "\"skins\":[{\"name\":\"Red Cap\",\"author\":\"Alice\",\"file\":\"red.png\"}]}").getAsJsonObject(), dir, 0);
        ProcessBuilder pb = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp",
                System.getProperty("java.class.path"), Main.class.getName(), "--gameDir", dir.resolve("child").toString());
        pb.environment().put("GALTEVIK_NETWORK_URL", net.wsUrl());
        pb.environment().put("GALTEVIK_NETWORK_TOKEN", "t1");
        Process child = pb.redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (Writer in = new OutputStreamWriter(child.getOutputStream(), StandardCharsets.UTF_8);
             BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream(), StandardCharsets.UTF_8))) {
            Supplier<String> render = () -> childExec(in, out, "render");
            childExec(in, out, "open SkinsScreen");
            int[] card = at(until(render, "Red Cap"), "Red Cap");
            // The card's thumbnail comes from the network too; picking it shows the skin with its author.
            until(() -> childExec(in, out, "click " + card[0] + " " + card[1]) + render.get(), "Red Cap · autor: Alice");
        } finally {
            child.destroy();
            net.stop();
        }
    }

    /** One command to the child host; the "screen" sent after it answers with the line that ends what it printed. */
    static String childExec(Writer in, BufferedReader out, String command) {
        try {
            in.write(command + "\nscreen\n");
            in.flush();
            StringBuilder sb = new StringBuilder();
            for (String l; (l = out.readLine()) != null && !l.matches("screen \\w+"); ) sb.append(l).append('\n');
            return sb.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
