package dev.galtevik.client.build;

import com.mojang.blaze3d.platform.NativeImage;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.hud.HudManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

import org.jspecify.annotations.Nullable;

/**
 * Minimapa. Teren liczymy kawalkami (do {@link #ROWS_PER_TICK} wierszy na tick), a gotowy obraz
 * trafia do {@link DynamicTexture}.
 *
 * Skala {1,2,4} blokow na piksel. Kolor cieniujemy wedlug roznicy wysokosci z sasiadem od polnocy.
 * W wymiarach z sufitem powierzchni szukamy od wysokosci gracza w dol.
 */
public final class Minimap {
    /** Wymiar tekstury w pikselach. */
    public static final int SIZE = 160;
    public static final int VIEW = 128;
    public static final Identifier TEXTURE = GalteVikClient.id("minimap");

    /** Ile wierszy liczymy na tick. */
    private static final int ROWS_PER_TICK = 40;
    /** Dostepne skale (blokow na piksel). */
    private static final int[] SCALES = {1, 2, 4};

    private static @Nullable DynamicTexture texture;
    /** Bufor wynikowy 160x160 i wysokosci powierzchni z dodatkowym wierszem (do cieniowania). */
    private static final int[] buffer = new int[SIZE * SIZE];
    /**
     * Row 0 of heights is an extra row north of the image. It is used only as the shading
     * neighbour for the first visible row.
     */
    private static final int[] heights = new int[(SIZE + 1) * SIZE];

    /** Stan biezacego odswiezania: nastepny wiersz, srodek i skala. */
    private static int row = -1;
    /**
     * These are fixed for a whole refresh. This keeps the rows lined up even if the player moves
     * or zooms midway.
     */
    private static int pendingX;
    private static int pendingZ;
    private static int pendingScale = 1;
    /** Srodek i skala aktualnie wyswietlanej mapy. */
    private static int shownX;
    private static int shownZ;
    private static int shownScale = 1;
    private static boolean ready;
    private static @Nullable ClientLevel lastLevel;
    private static int scaleIndex;

    private Minimap() {
    }

    public static boolean ready() {
        return ready;
    }

    /** Srodek aktualnie wyswietlanej mapy. */
    public static int centerX() {
        return shownX;
    }

    public static int centerZ() {
        return shownZ;
    }

    public static int scale() {
        return shownScale;
    }

    /** Przechodzi do nastepnej skali (po ostatniej wraca do pierwszej). */
    public static void cycleZoom() {
        scaleIndex = (scaleIndex + 1) % SCALES.length;
        // The old image stays shown, with ready still true, until the new scale finishes. Drawing
        // code should use scale(), not zoomLevel().
        row = -1; // przelicz od zera na nowej skali
    }

    public static int zoomLevel() {
        return SCALES[scaleIndex];
    }

    /** Co tick liczy kolejne wiersze mapy; po ostatnim wysyla obraz do tekstury. */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || !HudManager.enabled("minimap")) {
            // With the HUD element off, progress is kept. Only leaving the world resets it.
            if (level == null) {
                ready = false;
                lastLevel = null;
            }
            return;
        }
        if (level != lastLevel) {
            // Zmiana swiata (albo pierwsze wejscie) - liczymy od nowa.
            lastLevel = level;
            ready = false;
            row = -1;
        }
        if (row < 0) {
            // Nowe odswiezanie wokol biezacej pozycji gracza.
            pendingScale = SCALES[scaleIndex];
            pendingX = mc.player.getBlockX();
            pendingZ = mc.player.getBlockZ();
            row = 0;
        }

        int playerY = mc.player.getBlockY();
        boolean ceiling = level.dimensionType().hasCeiling();
        // 161 rows at 40 per tick take 5 ticks: 0-40, 40-80, 80-120, 120-160 and 160-161.
        int end = Math.min(SIZE + 1, row + ROWS_PER_TICK);
        for (int r = row; r < end; r++) {
            // r - 1 shifts the extra row 0 one step north. Row 81 and column 80 land exactly on
            // the player's block.
            int z = pendingZ + (r - 1 - SIZE / 2) * pendingScale;
            for (int c = 0; c < SIZE; c++) {
                int x = pendingX + (c - SIZE / 2) * pendingScale;
                int color = column(level, x, z, ceiling, playerY, r, c);
                // Row 0 only fills heights. It has no place in buffer.
                if (r > 0) {
                    buffer[(r - 1) * SIZE + c] = color;
                }
            }
        }
        row = end;
        // The image is uploaded and the shown centre and scale switch only after the last row, so
        // they always describe the same picture.
        if (row > SIZE) {
            upload();
            shownX = pendingX;
            shownZ = pendingZ;
            shownScale = pendingScale;
            ready = true;
            row = -1;
        }
    }

    /** Kolor jednego slupka: kolor powierzchni, cieniowany wysokoscia wzgledem wiersza wyzej. */
    private static int column(ClientLevel level, int x, int z, boolean ceiling, int playerY, int r, int c) {
        // The chunk is looked up without loading. Shifting by 4 rounds down, so negative
        // coordinates land in the right chunk.
        LevelChunk chunk = level.getChunkSource().getChunk(x >> 4, z >> 4, false);
        if (chunk == null || chunk.isEmpty()) {
            // MIN_VALUE marks a missing height. shade() treats it as flat ground.
            heights[r * SIZE + c] = Integer.MIN_VALUE;
            return 0; // niezaladowany chunk - przezroczysty piksel
        }
        int color = surface(level, chunk, x, z, ceiling, playerY, out);
        heights[r * SIZE + c] = out[0];
        // Row 0 gets only its height recorded. The colour it returns is never stored.
        if (r == 0) {
            return 0;
        }
        // Wode rysujemy bez cieniowania wysokoscia.
        return out[1] == 1 ? color : shade(color, out[0], heights[(r - 1) * SIZE + c], pendingScale);
    }

    /**
     * Shared by every call. column() reads the values right after surface() returns, before the
     * next column overwrites them.
     */
    private static final int[] out = new int[2];

    /**
     * Kolor powierzchni slupka. Do {@code out[0]} trafia wysokosc, do {@code out[1]} 1, gdy to woda.
     * Z sufitem szukamy od wysokosci gracza w dol, bez niego z mapy wysokosci.
     */
    public static int surface(ClientLevel level, LevelChunk chunk, int x, int z,
                              boolean ceiling, int playerY, int[] out) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        int minY = level.getMinY();
        int y;
        if (ceiling) {
            // Searching from just above the player, capped at world height, finds the floor of the
            // space the player is in, not the roof.
            y = Math.min(playerY + 2, level.getMaxY());
            pos.setY(y);
            // If the start is inside solid blocks, this first goes down to air, then the next loop
            // goes down to the first block below it.
            while (y > minY && !chunk.getBlockState(pos).isAir()) {
                pos.setY(--y); // schodzimy przez bloki do pierwszego powietrza
            }
            while (y > minY && chunk.getBlockState(pos).isAir()) {
                pos.setY(--y); // schodzimy przez powietrze do pierwszego bloku
            }
        } else {
            y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
            pos.setY(y);
        }
        BlockState state = chunk.getBlockState(pos);
        int i = 0;
        // At most 24 colourless blocks are skipped. After that, the colour of the block reached is
        // used whatever it is.
        while (i < 24 && y > minY && state.getMapColor(level, pos) == MapColor.NONE) {
            pos.setY(--y); // pomijamy bloki bez koloru na mapie
            state = chunk.getBlockState(pos);
            i++;
        }
        out[0] = y;
        out[1] = 0;
        if (!state.getFluidState().isEmpty() && state.getFluidState().is(FluidTags.WATER)) {
            int depth = 0;
            // Depth counts fluid blocks below the surface, up to 14, and stops at world bottom.
            while (depth < 14 && y - depth > minY) {
                pos.setY(y - depth - 1);
                if (chunk.getBlockState(pos).getFluidState().isEmpty()) {
                    break;
                }
                depth++;
            }
            out[1] = 1;
            // Im glebiej, tym ciemniejsza woda.
            int water = ARGB.srgbLerp(0.55F, MapColor.WATER.calculateARGBColor(MapColor.Brightness.HIGH),
                0xFF2E6DB8);
            // Each block of depth darkens by 0.035, capped at 0.45. Depth 14 would give 0.49, so
            // the brightness is 0.55. The alpha is forced opaque.
            return ARGB.scaleRGB(water, 1.0F - Math.min(0.45F, depth * 0.035F)) | 0xFF000000;
        }
        return state.getMapColor(level, pos).calculateARGBColor(MapColor.Brightness.HIGH) | 0xFF000000;
    }

    /** Cieniowanie: jasniej, gdy wyzej niz sasiad od polnocy, ciemniej, gdy nizej. */
    public static int shade(int color, int y, int northY, int scale) {
        // Przy wiekszej skali roznice wysokosci dzielimy przez skale.
        float shade = northY == Integer.MIN_VALUE ? 0.90F
            : 0.90F + Math.max(-0.22F, Math.min(0.16F, (y - northY) * 0.07F / scale));
        // The shade range is 0.68..1.06 around 0.90. At scale 1, a rise of 2 gives 0.90 + 0.14 =
        // 1.04. At scale 2, the same rise gives 0.97.
        return ARGB.scaleRGB(color, shade) | 0xFF000000;
    }

    private static void upload() {
        Minecraft mc = Minecraft.getInstance();
        if (texture == null) {
            // Created and registered once, on the first finished image.
            texture = new DynamicTexture(() -> "galtevik_minimap", SIZE, SIZE, true);
            mc.getTextureManager().register(TEXTURE, texture);
        }
        NativeImage image = texture.getPixels();
        if (image == null) {
            return;
        }
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                image.setPixel(c, r, buffer[r * SIZE + c]);
            }
        }
        texture.upload();
    }
}
