// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Has one page only and no page buttons or signing, unlike Minecraft.
 */
public class BookEditScreen extends Screen {
    private MultiLineEditBox page;

    public BookEditScreen() { super(Component.literal("Edit Book")); }

    @Override
    protected void init() {
        page = addRenderableWidget(new MultiLineEditBox((width - 192) / 2 + 36, 32, 114, 128, Component.empty()));
        setInitialFocus(page);
    }
}
