/*
 * Finds ore blocks and spawners in the chunks loaded around the player and draws always-on-top
 * outlined boxes over them, but only while the server reports permission. Each tick scans three
 * chunks from an offset list sorted nearest-first and stores each chunk's hits in found. It then
 * drops entries more than one chunk beyond the radius and calls draw, which walks the same offsets
 * to render boxes. Toggling, losing the level or player, or losing permission clears found.
 */
package dev.galtevik.client.build;

import dev.galtevik.client.net.GalteVikServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;

/**
 * Tryb widzenia przez ściany: wykrywa cenne kamienie
 * w pobliskich chunkach i rysuje je kolorowymi obrysami wszędzie widocznymi.
 * Klient ma chunki całego wczytanego obszaru, więc widać też to, co za ścianą —
 * ale tylko to, co serwer faktycznie przesłał.
 */
public final class Xray {
    /**
     * A radius of 4 gives 9×9 = 81 offsets; at 3 chunks per tick, a full pass takes 27 ticks.
     */
    private static final int RADIUS_CHUNKS = 4;   // skanowane 9×9 chunków wokół gracza
    private static final int CHUNKS_PER_TICK = 3;
    private static final int MAX_BOXES = 1500;
    /**
     * Compared with squared distances, so no square root is needed.
     */
    private static final double MAX_DISTANCE_SQ = 72.0 * 72.0;
    /**
     * An identity map works here because each block type is a single shared Block instance.
     */
    private static final Map<Block, Integer> ORES = new IdentityHashMap<>();

    static {
        ore(0xFFFACC15, Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE, Blocks.NETHER_GOLD_ORE);
        ore(0xFFEF4444, Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE);
        ore(0xFF3B82F6, Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE);
        ore(0xFFFF7A45, Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE);
        ore(0xFF22C55E, Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE);
        ore(0xFFB45309, Blocks.ANCIENT_DEBRIS);
        ore(0xFFE879F9, Blocks.SPAWNER);
    }

    private static void ore(int color, Block... blocks) {
        for (Block b : blocks) ORES.put(b, color);
    }

    public record Ore(BlockPos pos, int color) {}

    private static boolean enabled;
    /** chunk key → lista znalezionych rud (aż do zniknięcia chunka z zasięgu). */
    private static final Map<Long, List<Ore>> found = new HashMap<>();
    /**
     * Built lazily on the first enabled tick and then reused by both the scan and draw.
     */
    private static List<int[]> offsets;
    private static int scanIndex;

    private Xray() {}

    public static boolean enabled() {
        return enabled;
    }

    public static int count() {
        int n = 0;
        for (List<Ore> l : found.values()) n += l.size();
        return n;
    }

    public static void toggle(Minecraft mc) {
        if (mc.player == null) return;
        // Only enabling needs permission; turning the mode off always works.
        if (!enabled && !GalteVikServer.xrayAllowed()) {  // serwer nie autoryzuje
            mc.player.sendOverlayMessage(Component.translatable("galtevik.xray.blocked"));
            return;
        }
        enabled = !enabled;
        found.clear();
        scanIndex = 0;
        mc.player.sendOverlayMessage(Component.translatable(
                enabled ? "galtevik.xray.on" : "galtevik.xray.off"));
    }

    public static void tick(Minecraft mc) {
        // If the level or player is gone while the mode is enabled, it turns off and clears found.
        if (!enabled || mc.level == null || mc.player == null) {
            if (!enabled) return;
            enabled = false;
            found.clear();
            return;
        }
        // Serwer cofnął autoryzację — wyłączamy od razu,
        // zamiast dorysowywać ostatnie znalezione rudy.
        if (!GalteVikServer.xrayAllowed()) {
            enabled = false;
            found.clear();
            mc.player.sendOverlayMessage(Component.translatable("galtevik.xray.blocked"));
            return;
        }

        if (offsets == null) {
            offsets = new ArrayList<>();
            for (int x = -RADIUS_CHUNKS; x <= RADIUS_CHUNKS; x++)
                for (int z = -RADIUS_CHUNKS; z <= RADIUS_CHUNKS; z++)
                    offsets.add(new int[]{x, z});
            // Sorted by squared distance, so nearer chunks are scanned, and drawn, first.
            offsets.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
        }
        // The shift floors negative coordinates: block x=-1 is in chunk -1.
        int pcx = mc.player.blockPosition().getX() >> 4;
        int pcz = mc.player.blockPosition().getZ() >> 4;
        for (int i = 0; i < CHUNKS_PER_TICK; i++) {
            // Offsets apply to the player's chunk at this tick, so the scan follows the player's
            // movement.
            int[] o = offsets.get(scanIndex++ % offsets.size());
            scanChunk(mc, pcx + o[0], pcz + o[1]);
        }
        // chunki poza zasięgiem skanowania są usuwane
        found.keySet().removeIf(key -> Math.abs(chunkX(key) - pcx) > RADIUS_CHUNKS + 1
                || Math.abs(chunkZ(key) - pcz) > RADIUS_CHUNKS + 1);
        draw(mc);
    }

    private static long key(int x, int z) {
        // x goes in the high 32 bits and z in the low 32 bits. The mask stops a negative z from
        // sign-extending over x: x=1, z=-1 gives 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    private static int chunkX(long key) {
        return (int) (key >> 32);
    }

    private static int chunkZ(long key) {
        return (int) key;
    }

    private static void scanChunk(Minecraft mc, int cx, int cz) {
        ClientLevel level = mc.level;
        // An unloaded chunk loses its earlier results.
        if (!level.hasChunk(cx, cz)) {
            found.remove(key(cx, cz));
            return;
        }
        LevelChunk chunk = level.getChunk(cx, cz);
        LevelChunkSection[] sections = chunk.getSections();
        List<Ore> ores = new ArrayList<>();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // Skips sections that contain only air, and sections whose block palette cannot
            // contain any block from ORES.
            if (section.hasOnlyAir() || !section.getStates().maybeHas(s -> ORES.containsKey(s.getBlock())))
                continue;
            // Section index → section Y → block Y, since a section is 16 blocks tall.
            int baseY = chunk.getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = section.getBlockState(x, y, z);
                        Integer color = ORES.get(state.getBlock());
                        if (color != null)
                            ores.add(new Ore(new BlockPos((cx << 4) + x, baseY + y, (cz << 4) + z), color));
                    }
                }
            }
        }
        // Replaces the chunk's previous list, so mined blocks disappear on the next pass.
        found.put(key(cx, cz), ores);
    }

    private static void draw(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition();
        int drawn = 0;
        int pcx = mc.player.blockPosition().getX() >> 4;
        int pcz = mc.player.blockPosition().getZ() >> 4;
        // Nearest chunks come first, so the MAX_BOXES cap drops the farthest boxes.
        for (int[] o : offsets) {                       // najpierw najbliższe chunki
            List<Ore> ores = found.get(key(pcx + o[0], pcz + o[1]));
            if (ores == null) continue;
            for (Ore ore : ores) {
                if (drawn >= MAX_BOXES) return;
                if (ore.pos().distToCenterSqr(eye) > MAX_DISTANCE_SQ) continue;
                Gizmos.cuboid(ore.pos(), 0.002f,
                                GizmoStyle.strokeAndFill(ore.color(), 1.5f, ore.color() & 0x30FFFFFF))
                        .setAlwaysOnTop();
                drawn++;
            }
        }
    }
}
