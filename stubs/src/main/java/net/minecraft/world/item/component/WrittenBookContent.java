// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public class WrittenBookContent {
    private final List<Component> pages;

    public WrittenBookContent(List<Component> pages) { this.pages = List.copyOf(pages); }

    /**
     * The filtered flag is ignored, so both views give the same pages.
     */
    public List<Component> getPages(boolean filtered) { return pages; }
}
