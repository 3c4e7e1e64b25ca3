// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** Added HUD elements in drawing order; the host draws them with its own HUD. */
public class HudElementRegistry {
    private static final List<Entry> ELEMENTS = new ArrayList<>();

    public static synchronized void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        int i = 0;
        while (i < ELEMENTS.size() && !ELEMENTS.get(i).id().equals(before)) i++;
        ELEMENTS.add(i, new Entry(id, before, element));
    }

    public static synchronized List<Entry> elements() { return List.copyOf(ELEMENTS); }

    /** anchor: the vanilla element this one is drawn just before. */
    public record Entry(Identifier id, Identifier anchor, HudElement element) { }

    public interface HudElement { void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker); }
}
