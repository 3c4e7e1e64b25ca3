// Stand-in for the host's main (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.User;

/** Starts the stand-in game headless and plays the host's part on commands read one a line from standard input. */
public class Main {
    public static void main(String[] args) throws IOException {
        Host host = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Unlike the real client, which enters its game loop here, this stub runs one stdin
        // command a line until input ends or the game stops.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            host.exec(line);
            if (!host.mc().isRunning()) break;
        }
        System.exit(0);
    }

    /**
     * Starts the game without reading standard input: --gameDir DIR (default ./run), --width W --height H (window, default
     * 960x540, GUI scale 2), --username, --uuid, --accessToken, --userType (msa = premium, else legacy; default Player, legacy).
     * One host per JVM: later calls return the first. Call it before anything loads a stand-in class that an accessor mixin
     * targets (Screen...).
     */
    public static synchronized Host start(String... args) {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i++) if (args[i].startsWith("--")) opt.put(args[i].substring(2), args[i + 1]);
        AccessorMixins.apply();
        String name = opt.getOrDefault("username", "Player"), uuid = opt.get("uuid");
        User user = new User(name, uuid == null ? UUID.nameUUIDFromBytes(name.getBytes())
                : UUID.fromString(uuid.length() == 32 ? uuid.replaceFirst("(.{8})(.{4})(.{4})(.{4})", "$1-$2-$3-$4-") : uuid),
                opt.getOrDefault("accessToken", ""), "msa".equalsIgnoreCase(opt.get("userType")) ? User.Type.MSA : User.Type.LEGACY);
        // The real client defaults to 854x480; this stub uses 960x540.
        Window window = new Window(Integer.parseInt(opt.getOrDefault("width", "960")), Integer.parseInt(opt.getOrDefault("height", "540")), 2);
        return Host.start(opt.getOrDefault("gameDir", "run"), window, user);
    }
}
