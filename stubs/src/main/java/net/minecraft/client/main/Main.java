// Stand-in for the host's main (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Starts the stand-in game headless and plays the host's part on commands read one a line from standard input. */
public class Main {
    public static void main(String[] args) throws IOException {
        Host host = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            host.exec(line);
            if (!host.mc().isRunning()) break;
        }
        System.exit(0);
    }

    /**
     * Starts the game without reading standard input: --gameDir DIR (default ./run). One host per JVM: later calls return the
     * first. Call it before anything loads a stand-in class that an accessor mixin targets (Screen...).
     */
    public static synchronized Host start(String... args) {
        String dir = "run";
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) dir = args[i + 1];
        AccessorMixins.apply();
        return Host.start(dir);
    }
}
