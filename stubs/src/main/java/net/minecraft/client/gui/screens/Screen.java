// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private @Nullable GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft != null ? minecraft.font : new Font();
    }

    public Component getTitle() { return title; }
    /**
     * Does nothing here, unlike Minecraft, which acts on the click event, for example by opening a
     * link or running a command.
     */
    protected static void defaultHandleGameClickEvent(ClickEvent event, Minecraft minecraft, @Nullable Screen screen) { }

    /** Called by the host when the screen is shown or resized. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.minecraft = Minecraft.getInstance();
        if (minecraft != null) this.font = minecraft.font;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() { clearWidgets(); setFocused(null); init(); }
    protected void clearWidgets() { renderables.clear(); children.clear(); }
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { renderables.add(widget); children.add(widget); return widget; }
    protected void removeWidget(GuiEventListener widget) { renderables.remove(widget); children.remove(widget); if (focused == widget) setFocused(null); }
    public List<? extends GuiEventListener> children() { return children; }
    public @Nullable GuiEventListener getFocused() { return focused; }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }

    public void tick() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }
    public void onClose() { minecraft.gui.setScreen(null); }

    /**
     * Only flat colour fills stand in here for Minecraft's panorama and blur.
     */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        if (minecraft.level == null) extractPanorama(g, a); else extractBlurredBackground(g);
    }

    protected void extractPanorama(GuiGraphicsExtractor g, float a) { g.fill(0, 0, width, height, 0xFF1A2230); }
    protected void extractBlurredBackground(GuiGraphicsExtractor g) { g.fill(0, 0, width, height, 0x80101010); }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        for (AbstractWidget w : List.copyOf(renderables)) w.extractRenderState(g, mouseX, mouseY, a);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                // Dragging starts on button 1 here, while Minecraft starts it on button 0, the
                // left button.
                if (event.button() == 1) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && dragging && event.button() == 1 && focused.mouseDragged(event, dx, dy);
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, scrollX, scrollY)) return true;
        return false;
    }

    /**
     * Escape works as in Minecraft, but the Tab and arrow-key focus moves are absent here.
     */
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && shouldCloseOnEsc()) { onClose(); return true; }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(int codepoint) { return focused != null && focused.charTyped(codepoint); }
}
