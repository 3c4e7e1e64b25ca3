/*
 * Builds a persistent shaded map of the explored world from 512×512-pixel region images, one pixel
 * per block column. Chunk-load events and a rescan around the player every five seconds feed a
 * deduplicated queue of packed chunk coordinates. tick drains a few chunks per call and draws each
 * one into a region tile obtained from tile, which reads the image from disk or creates a blank
 * one, evicting the least recently used tile first. Tiles, the queue and the waypoints are shared
 * static state tied to worldKey and level: a level change saves and drops all tiles, and a
 * world-key change reloads the waypoints.
 */
package dev.galtevik.client.build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.platform.NativeImage;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.GalteVikServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/**
 * Mapa świata: każdy region 512×512 bloków to osobny kafelek
 * cieniowanej mapy, zapisywany na dysk dla (świat serwera + wymiar). W pamięci
 * trzymana jest tylko ograniczona liczba kafelków, reszta czeka na dysku.
 *
 * <p>Mapa rośnie sama: wystarczy poruszać się i odkrywać teren. Punkty zapisują się
 * obok kafelków.</p>
 */
public final class WorldMapData {

    /** Jeden kafelek regionu: 512 bloków po każdej osi, 512×512 pikseli. */
    public static final int TILE = 512;
    /**
     * Spreads drawing over ticks: a rescan can enqueue up to 25×25 = 625 chunks, which at 6 per
     * tick takes 105 ticks.
     */
    private static final int CHUNKS_PER_TICK = 6;    // dorysowanych chunków na tick
    /**
     * evict runs before every insertion in tile while the size is at least 48, so at most 48 tiles
     * are held at once.
     */
    private static final int MAX_LOADED = 48;        // limit kafelków w pamięci

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson writes this to waypoints.json and skips the transient fields. x2 and z2 are inclusive
     * far corners and are null for a plain point.
     */
    public static final class Waypoint {
        public String name;
        public int x, y, z;
        public int color;
        public String dim;
        public boolean death;
        /** Drużyna (null = prywatny). Pole nie jest zapisywane. */
        public transient @Nullable String teamId;
        /** Autor punktu (nie jest zapisywany). */
        public transient @Nullable String author;
        /** Zwykły punkt: (x2, z2) == null.
         *  Strefa: prostokąt (x,z)–(x2,z2) na mapie. */
        public @Nullable Integer x2, z2;

        public boolean zone() {
            return x2 != null && z2 != null;
        }

        /**
         * Zone corners are inclusive blocks, so 1 is added to reach the far edge: x=0, x2=9 gives
         * 5.0. A point gives its block centre, so x=3 gives 3.5.
         */
        public double centerX() {
            return zone() ? (x + x2 + 1) / 2.0 : x + 0.5;
        }

        public double centerZ() {
            return zone() ? (z + z2 + 1) / 2.0 : z + 0.5;
        }

        public Waypoint(String name, int x, int y, int z, int color, String dim, boolean death) {
            this.name = name; this.x = x; this.y = y; this.z = z;
            this.color = color; this.dim = dim; this.death = death;
        }
    }

    /**
     * dirty means the pixels have not been saved to disk, upload means the GPU copy is stale, and
     * usedAt drives eviction.
     */
    public static final class Tile {
        final int rx, rz;
        final NativeImage image;
        @Nullable DynamicTexture texture;
        final Identifier id;
        boolean dirty;
        boolean upload = true;
        long usedAt;

        Tile(int rx, int rz, NativeImage image, String key) {
            this.rx = rx; this.rz = rz; this.image = image;
            // Negative region coordinates become an "m" prefix, so region (-3, 2) gets the suffix
            // m3_2.
            this.id = GalteVikClient.id("worldmap/" + key + "/"
                    + (rx < 0 ? "m" + -rx : rx) + "_" + (rz < 0 ? "m" + -rz : rz));
        }
    }

    /**
     * Keyed by region coordinates packed with ChunkPos.pack, not by chunk coordinates.
     */
    private static final Map<Long, Tile> tiles = new HashMap<>();
    /**
     * Pairs with queued: the set rejects duplicates, so both must always be changed together.
     */
    private static final ArrayDeque<Long> queue = new ArrayDeque<>();
    private static final Set<Long> queued = new HashSet<>();
    private static final List<Waypoint> waypoints = new ArrayList<>();

    private static @Nullable String worldKey;        // klucz bieżącego świata (serwera)
    private static @Nullable ClientLevel level;
    /**
     * Both start at 0, so the first tick that has a world key rescans and saves at once.
     */
    private static long rescanAt, saveAt;
    private static boolean wasDead;
    /**
     * Filled by Minimap.surface. out[0] is compared between neighbouring rows for shading, and a
     * nonzero out[1] skips shading.
     */
    private static final int[] out = new int[2];     // scratch dla Minimap.surface

    private WorldMapData() {}

    public static void init() {
        ClientChunkEvents.CHUNK_LOAD.register((lvl, chunk) ->
                enqueue(chunk.getPos().x(), chunk.getPos().z()));
        // Schedules close on the client thread, where tick also touches the tiles and the queue.
        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, mc) -> mc.execute(WorldMapData::close));
    }

    // ---- Świat ----

    private static @Nullable String key(Minecraft mc) {
        String raw;
        if (mc.getSingleplayerServer() != null) {
            // Singleplayer uses the world name with an "sp-" prefix, and multiplayer uses the
            // server address.
            raw = "sp-" + mc.getSingleplayerServer().getWorldData().getLevelName();
        } else if (mc.getCurrentServer() != null) {
            raw = mc.getCurrentServer().ip;
        } else {
            return null;
        }
        // Lowercases the key and replaces every character outside [a-z0-9._-] with '_': "My
        // Server:1" becomes "my_server_1".
        return raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
    }

    public static String dimension() {
        return dimension(Minecraft.getInstance().level);
    }

    private static String dimension(@Nullable ClientLevel l) {
        // Keeps only the path of the dimension identifier. A null level falls back to "overworld".
        return l == null ? "overworld"
                : l.dimension().identifier().getPath().replaceAll("[^a-z0-9._-]", "_");
    }

    /**
     * Requires a non-null worldKey; every caller checks it first.
     */
    private static Path worldDir() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("galtevik").resolve("maps").resolve(worldKey);
    }

    private static Path tileFile(int rx, int rz) {
        // Region (-1, 2) is stored as r.-1.2.png in the folder for the world and dimension.
        // The folder follows the level the tiles were drawn in, which may no longer be current.
        return worldDir().resolve(level == null ? dimension() : dimension(level))
                .resolve("r." + rx + "." + rz + ".png");
    }

    /** Co tick: zbiera do kolejki widoczne chunki, dorysowuje kafelki, odnotowuje śmierć. */
    public static void tick(Minecraft mc) {
        ClientLevel current = mc.level;
        if (current == null || mc.player == null) return;

        // Compares by reference, so any new ClientLevel instance counts as a change.
        if (current != level) {       // zmiana wymiaru lub świata
            // saveAll must run while level still holds the old level, because tileFile picks the
            // folder from it. clearTiles releases tiles without saving them.
            saveAll();
            clearTiles();
            String k = key(mc);
            // Only a different world key reloads the waypoints. A change of dimension keeps the
            // list, because each waypoint carries its own dim.
            if (!Objects.equals(k, worldKey)) {
                worldKey = k;
                loadWaypoints();
            }
            level = current;
            rescanAt = 0;
        }
        if (worldKey == null) return;   // bez świata nie mapujemy

        long now = Util.getMillis();
        if (now > rescanAt) {
            rescanAt = now + 5000;
            // The radius is capped at 12 chunks, giving at most 625 enqueue calls every 5 seconds.
            // Chunks already queued are skipped.
            int r = Math.min(12, mc.options.getEffectiveRenderDistance());
            ChunkPos p = mc.player.chunkPosition();
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    enqueue(p.x() + dx, p.z() + dz);
        }

        boolean ceiling = current.dimensionType().hasCeiling();
        int playerY = mc.player.getBlockY();
        for (int i = 0; i < CHUNKS_PER_TICK && !queue.isEmpty(); i++) {
            long packed = queue.poll();
            queued.remove(packed);
            // With load set to false, nothing is loaded; a null or empty chunk is skipped on the
            // next line.
            LevelChunk chunk = current.getChunkSource()
                    .getChunk(ChunkPos.getX(packed), ChunkPos.getZ(packed), false);
            if (chunk != null && !chunk.isEmpty()) draw(current, chunk, ceiling, playerY);
        }

        // Punkt śmierci: nadpisuje poprzedni, żeby zawsze wskazywał ostatnie miejsce.
        boolean dead = mc.player.isDeadOrDying();
        // Reacts only to the transition into death, so each death adds one point.
        if (dead && !wasDead) {
            waypoints.removeIf(w -> w.death);
            BlockPos pos = mc.player.blockPosition();
            waypoints.add(new Waypoint("Śmierć", pos.getX(), pos.getY(), pos.getZ(),
                    0xFFF87171, dimension(), true));
            saveWaypoints();
        }
        wasDead = dead;

        // Saves dirty tiles every 120 seconds, in addition to saving on eviction, level change and
        // disconnect.
        if (now > saveAt) {             // okresowy zapis brudnych kafelków
            saveAt = now + 120_000;
            saveAll();
        }
    }

    private static void enqueue(int cx, int cz) {
        long packed = ChunkPos.pack(cx, cz);
        // add returns false for a chunk already queued, so it is not appended twice.
        if (queued.add(packed)) queue.add(packed);
    }

    private static void draw(ClientLevel lvl, LevelChunk chunk, boolean ceiling, int playerY) {
        int bx = chunk.getPos().getMinBlockX();
        int bz = chunk.getPos().getMinBlockZ();
        // floorDiv and floorMod handle negative coordinates: bx=-16 gives region -1 and offset
        // 496.
        Tile tile = tile(Math.floorDiv(bx, TILE), Math.floorDiv(bz, TILE), true);
        if (tile == null) return;
        int ox = Math.floorMod(bx, TILE);
        int oz = Math.floorMod(bz, TILE);

        // The row just north of the chunk seeds prev, so the chunk's first row is shaded against
        // its neighbour.
        LevelChunk north = lvl.getChunkSource().getChunk(chunk.getPos().x(), chunk.getPos().z() - 1, false);
        int[] prev = new int[16];
        for (int x = 0; x < 16; x++) {
            if (north != null && !north.isEmpty()) {
                Minimap.surface(lvl, north, bx + x, bz - 1, ceiling, playerY, out);
                prev[x] = out[0];
            } else {
                // Sentinel passed to shade when no north neighbour is loaded.
                prev[x] = Integer.MIN_VALUE;
            }
        }
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int color = Minimap.surface(lvl, chunk, bx + x, bz + z, ceiling, playerY, out);
                // prev is updated even when shading is skipped, so each row always compares with
                // the row just above it.
                if (out[1] == 0) color = Minimap.shade(color, out[0], prev[x], 1);
                prev[x] = out[0];
                tile.image.setPixel(ox + x, oz + z, color);
            }
        }
        // dirty leads to a disk write, and upload makes texture() re-upload the image to the GPU.
        tile.dirty = true;
        tile.upload = true;
    }

    // ---- Kafelki ----

    /** Kafelek z pamięci; jeśli go nie ma — z dysku, a przy {@code create} nowy pusty. */
    public static @Nullable Tile tile(int rx, int rz, boolean create) {
        if (worldKey == null) return null;
        long k = ChunkPos.pack(rx, rz);
        Tile t = tiles.get(k);
        if (t == null) {
            Path file = tileFile(rx, rz);
            NativeImage image = null;
            // A failed read is logged and then treated like a missing file.
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    image = NativeImage.read(in);
                } catch (Exception e) {
                    GalteVikClient.LOGGER.warn("Mapa: nie udało się wczytać {}", file, e);
                }
            }
            if (image == null) {
                // With create false, a missing tile returns null and nothing is cached.
                if (!create) return null;
                image = new NativeImage(TILE, TILE, true);
            }
            // Evicts before inserting so the cache never exceeds MAX_LOADED.
            evict();
            t = new Tile(rx, rz, image, worldKey.hashCode() + "_" + dimension());
            tiles.put(k, t);
        }
        // Set on cache hits as well, so eviction removes the least recently used tile.
        t.usedAt = Util.getMillis();
        return t;
    }

    /** Zwraca id tekstury kafelka, aktualizując GPU jeśli trzeba. */
    public static @Nullable Identifier texture(Tile t) {
        // The first call creates and registers the texture, which uploads the image. Later calls
        // re-upload only when draw marked the tile.
        if (t.texture == null) {
            t.texture = new DynamicTexture(() -> "galtevik_worldmap", t.image);
            Minecraft.getInstance().getTextureManager().register(t.id, t.texture);
            t.upload = false;
        } else if (t.upload) {
            t.texture.upload();
            t.upload = false;
        }
        return t.id;
    }

    private static void evict() {
        while (tiles.size() >= MAX_LOADED) {
            Tile oldest = null;
            for (Tile t : tiles.values())
                if (oldest == null || t.usedAt < oldest.usedAt) oldest = t;
            if (oldest == null) return;
            // Saves before releasing, because release frees the image that save writes.
            save(oldest);
            release(oldest);
            tiles.remove(ChunkPos.pack(oldest.rx, oldest.rz));
        }
    }

    private static void release(Tile t) {
        // Registered tiles are released through the texture manager; tiles that never got a
        // texture close their image here.
        if (t.texture != null) Minecraft.getInstance().getTextureManager().release(t.id);
        else t.image.close();
    }

    private static void save(Tile t) {
        // Skips clean tiles. A failed write keeps dirty set, so a later save retries it.
        if (!t.dirty || worldKey == null) return;
        try {
            Path file = tileFile(t.rx, t.rz);
            Files.createDirectories(file.getParent());
            t.image.writeToFile(file);
            t.dirty = false;
        } catch (Exception e) {
            GalteVikClient.LOGGER.warn("Mapa: nie udało się zapisać kafelka", e);
        }
    }

    public static void saveAll() {
        for (Tile t : tiles.values()) save(t);
    }

    /**
     * Does not save; every caller runs saveAll first. It also clears the queue, since queued
     * chunks belong to the old level.
     */
    private static void clearTiles() {
        for (Iterator<Tile> it = tiles.values().iterator(); it.hasNext(); ) {
            release(it.next());
            it.remove();
        }
        queue.clear();
        queued.clear();
    }

    private static void close() {
        saveAll();
        clearTiles();
        // Clearing level makes the next tick treat whatever level exists as a change.
        level = null;
    }

    // ---- Punkty ----

    public static List<Waypoint> waypoints() {
        // Returns the live list, so callers that change it must call saveWaypoints.
        return waypoints;
    }

    /** Punkty w bieżącym wymiarze: lokalne + drużynowe. */
    public static List<Waypoint> here() {
        // Merges local and team points and keeps those whose dim matches the current dimension.
        String dim = dimension();
        return Stream.concat(waypoints.stream(),
                        GalteVikServer.teamWaypoints().stream())
                .filter(w -> w.dim.equals(dim)).toList();
    }

    public static Waypoint add(String name, int x, int y, int z) {
        return add(name, x, y, z, dimension());
    }

    public static Waypoint add(String name, int x, int y, int z, String dim) {
        int[] colors = {0xFFE8303A, 0xFF4ADE80, 0xFF60A5FA, 0xFFFACC15,
                0xFFC084FC, 0xFFFF7A45, 0xFF2DD4FF};
        // Colours cycle by list size: with 7 points already stored, the eighth gets the first
        // colour again.
        Waypoint w = new Waypoint(name, x, y, z, colors[waypoints.size() % colors.length], dim, false);
        waypoints.add(w);
        saveWaypoints();
        return w;
    }

    /** Prostokątna strefa między dwoma rogami. */
    public static Waypoint addZone(String name, int x1, int z1, int x2, int z2, int y, String dim) {
        Waypoint w = add(name, Math.min(x1, x2), y, Math.min(z1, z2), dim);
        w.x2 = Math.max(x1, x2);
        w.z2 = Math.max(z1, z2);
        saveWaypoints();
        return w;
    }

    public static void remove(Waypoint w) {
        waypoints.remove(w);
        saveWaypoints();
    }

    public static void saveWaypoints() {
        if (worldKey == null) return;
        try {
            Files.createDirectories(worldDir());
            Files.writeString(worldDir().resolve("waypoints.json"),
                    GSON.toJson(waypoints), StandardCharsets.UTF_8);
        } catch (Exception e) {
            GalteVikClient.LOGGER.warn("Mapa: nie udało się zapisać punktów", e);
        }
    }

    private static void loadWaypoints() {
        // Clears first, so a missing key or file leaves the list empty.
        waypoints.clear();
        if (worldKey == null) return;
        Path file = worldDir().resolve("waypoints.json");
        if (!Files.exists(file)) return;
        try {
            List<Waypoint> list = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                    new TypeToken<List<Waypoint>>() {}.getType());
            // Drops entries without a name or dim, since here() calls w.dim.equals.
            if (list != null) list.stream().filter(w -> w != null && w.name != null && w.dim != null)
                    .forEach(waypoints::add);
        } catch (Exception e) {
            GalteVikClient.LOGGER.warn("Mapa: nie udało się wczytać punktów", e);
        }
    }
}
