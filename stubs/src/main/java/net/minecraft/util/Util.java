// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Util {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "Worker"); t.setDaemon(true); return t; });

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
    public static ExecutorService backgroundExecutor() { return BACKGROUND; }
}
