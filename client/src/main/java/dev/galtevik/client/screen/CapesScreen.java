/*
 * Shows a grid of cape cards, each with a cut-out preview of the cape's texture, and selects a
 * cape through Capes.select when a card is clicked. init sizes and centres the window from the
 * screen width and saves the frame and grid origin. Card positions are then worked out again from
 * those bounds by small helpers, which mouseClicked and rendering share. Card index 0 is the
 * no-cape choice, and every other index shifts by one into Capes.ALL. Rendering reads the
 * configured cape each frame to mark the selected card.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.build.Capes;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** Ekran wyboru peleryny: siatka kart z podglądem tekstury każdej peleryny
 * oraz kartą "Bez peleryny". Kliknięcie karty wybiera pelerynę. */
public class CapesScreen extends Screen {

    private static final int PAD = 12, CARD_W = 58, CARD_H = 92, GAP = 6;

    private final @Nullable Screen parent;
    private int x0, y0, x1, y1;
    private int gridX, gridY;

    public CapesScreen(final @Nullable Screen parent) {
        super(Component.literal("Peleryna GalteVik"));
        this.parent = parent;
    }

    /**
     * The no-cape card sits at index 0, ahead of all listed capes.
     */
    private int count() { return Capes.ALL.size() + 1; } // +1 = "Bez peleryny"

    @Override
    protected void init() {
        // Adds GAP back because the last card has no trailing gap; width 400 gives (400 - 24 - 16
        // + 6) / 64 = 5 cards per row, capped by the card count and never below 1.
        final int perRow = Math.max(1, Math.min(count(), (this.width - PAD * 2 - 16 + GAP) / (CARD_W + GAP)));
        final int rows = (count() + perRow - 1) / perRow;
        // Five per row gives w = 5 * 64 - 6 + 24 = 338.
        final int w = perRow * (CARD_W + GAP) - GAP + PAD * 2;
        final int h = 22 + 12 + rows * (CARD_H + 6) + 40;
        this.x0 = (this.width - w) / 2;
        this.y0 = Math.max(4, (this.height - h) / 2);
        this.x1 = x0 + w;
        this.y1 = y0 + h;
        this.gridX = x0 + PAD;
        this.gridY = y0 + 30;

        addRenderableWidget(new GalteVikButton(x1 - PAD - 90, y1 - PAD - 16, 90, 16,
                Component.translatable("gui.done"), GalteVikButton.Style.PRIMARY, b -> onClose()));
    }

    /**
     * Derived from the saved window width rather than the screen width; with w 338 it gives (338 -
     * 24 + 6) / 64 = 5, the same count init used, so hit tests match drawn cards.
     */
    private int perRow() { return Math.max(1, (x1 - x0 - PAD * 2 + GAP) / (CARD_W + GAP)); }
    private int cardX(final int i) { return gridX + (i % perRow()) * (CARD_W + GAP); }
    private int cardY(final int i) { return gridY + (i / perRow()) * (CARD_H + 6); }
    private String idAt(final int i) { return i == 0 ? "" : Capes.ALL.get(i - 1).id(); }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        for (int i = 0; i < count(); i++) {
            final int x = cardX(i), y = cardY(i);
            if (event.x() >= x && event.x() < x + CARD_W && event.y() >= y && event.y() < y + CARD_H) {
                // A click on a card is consumed here and never reaches the widgets behind it.
                Capes.select(idAt(i));
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        GalteVikWindow.background(this, graphics, partialTick);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        GalteVikWindow.dialog(graphics, x0, y0, x1, y1, "shirt", Theme.bold(this.title), x0 + PAD, y0 + 10);

        final String current = GalteVikClient.config().cape;
        for (int i = 0; i < count(); i++) {
            final int x = cardX(i), y = cardY(i);
            final String id = idAt(i);
            // A configured id that Capes.known rejects is shown as the no-cape card being
            // selected.
            final boolean selected = id.equals(current) || (i == 0 && !Capes.known(current));
            final boolean hover = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
            Theme.panel(graphics, x, y, x + CARD_W, y + CARD_H,
                    selected ? Theme.tint(0x40E8303A) : hover ? 0x22FFFFFF : 0x12FFFFFF);
            Theme.ring(graphics, x, y, x + CARD_W, y + CARD_H,
                    selected ? Theme.tint(0xFFE8303A) : hover ? 0x80FFFFFF : 0x1CFFFFFF);
            // podgląd przodu peleryny (obszar 10x16 z tekstury 64x32)
            final int px = x + 9, py = y + 6;
            if (i == 0) {
                Theme.panel(graphics, px, py, px + 40, py + 64, 0x18FFFFFF);
                Theme.centered(graphics, Theme.ui("-"), x + CARD_W / 2, py + 28, 0xFF74747C);
            } else {
                // The 10x16 source area is drawn at 40x64 pixels, four times its size.
                graphics.blit(RenderPipelines.GUI_TEXTURED, Capes.texture(id).texturePath(), px, py, 1, 1, 40, 64, 10, 16, 64, 32);
            }
            final String name = i == 0 ? "Bez peleryny" : Capes.ALL.get(i - 1).name();
            final Component label = Theme.fit(name, CARD_W + 14, 0.75f, selected);
            // Centres the label using its width scaled by 0.75, the same factor it is drawn at.
            Theme.small(graphics, label, x + CARD_W / 2 - (int) (Theme.width(label) * 0.75f) / 2, y + CARD_H - 15,
                    selected ? 0xFFF4F4F8 : 0xFFA3A3AB, 0.75f);
        }

        final String info = GalteVikServer.connected()
                ? "Inni gracze z klientem GalteVik widzą Twoją pelerynę"
                : "Na serwerze bez pluginu GalteVik pelerynę widzisz tylko Ty";
        Theme.small(graphics, Theme.ui(info), x0 + PAD, y1 - PAD - 11, 0xFF74747C, 0.75f);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one rather than the default close.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
