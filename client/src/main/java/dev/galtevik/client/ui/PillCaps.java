/*
 * Builds white circle textures h×h pixels in size, either filled or as a 1 px ring. Each pixel's
 * alpha is the fraction of 16 sample points (a 4×4 grid) that fall inside the shape, which smooths
 * the edge. Each texture is uploaded, registered with the game's texture manager under an id
 * derived from its size and kind, and cached. Later calls with the same arguments return the
 * existing id without redrawing.
 */
package dev.galtevik.client.ui;

import com.mojang.blaze3d.platform.NativeImage;

import dev.galtevik.client.GalteVikClient;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Białe tekstury kół h×h – wypełnionych albo pierścieni grubości 1 px –
 * z antyaliasingiem przez supersampling 4×4. Cachowane po wysokości i rodzaju.
 */
final class PillCaps {

    private static final Map<Integer, Identifier> CACHE = new HashMap<>();
    private static final int SAMPLES = 4;

    private PillCaps() {
    }

    static Identifier get(int h, boolean ring) {
        // Packs height and kind into one int, e.g. h = 10 gives 20 for filled and 21 for ring;
        // distinct for every (h, ring) pair with non-negative h.
        int key = h * 2 + (ring ? 1 : 0);
        Identifier id = CACHE.get(key);
        if (id != null) {
            return id;
        }
        id = GalteVikClient.id("pill/" + h + (ring ? "_ring" : ""));
        DynamicTexture texture = new DynamicTexture(() -> "galtevik_pill", h, h, false);
        NativeImage image = texture.getPixels();
        // r is both the radius and the centre coordinate, so the circle touches all four texture
        // edges.
        float r = h / 2.0f;
        float ri = r - 1f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < h; x++) {
                int inside = 0;
                for (int sy = 0; sy < SAMPLES; sy++) {
                    for (int sx = 0; sx < SAMPLES; sx++) {
                        // Sample offsets within a pixel are 0.125, 0.375, 0.625 and 0.875, spread
                        // evenly without touching pixel borders.
                        float dx = x + (sx + 0.5f) / SAMPLES - r;
                        float dy = y + (sy + 0.5f) / SAMPLES - r;
                        float d2 = dx * dx + dy * dy;
                        // próbka w kole; dla pierścienia dodatkowo poza wewnętrznym promieniem
                        if (d2 <= r * r && (!ring || d2 >= ri * ri)) {
                            inside++;
                        }
                    }
                }
                // Alpha is the covered share of the 16 samples, e.g. 8 inside gives round(127.5) =
                // 128; colour bits stay pure white so only alpha carries the shape.
                int alpha = Math.round(255f * inside / (SAMPLES * SAMPLES));
                image.setPixel(x, y, (alpha << 24) | 0x00FFFFFF);
            }
        }
        // Pixels are uploaded before registration, and the id is cached only after both steps
        // complete.
        texture.upload();
        Minecraft.getInstance().getTextureManager().register(id, texture);
        CACHE.put(key, id);
        return id;
    }
}
