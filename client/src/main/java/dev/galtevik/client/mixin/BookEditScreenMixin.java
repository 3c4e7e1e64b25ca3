/*
 * When TextColors reports books available and there is room left of the book, init adds a color
 * palette whose buttons insert a code into the page editor and return focus to it. Each frame, the
 * panel hook draws a window with two headings and a scaled preview of the current page with codes
 * applied. A previewY of zero is the shared switch meaning no panel.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.TextColors;
import dev.galtevik.client.ui.ColorPalette;
import dev.galtevik.client.ui.Theme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Color palette next to the page, and a live preview of the page being written.
 */
@Mixin(BookEditScreen.class)
abstract class BookEditScreenMixin extends Screen {
    @Shadow private MultiLineEditBox page;

    /**
     * Left edge of the side panel; only meaningful when previewY is non-zero.
     */
    @Unique private int galtevik$x;
    @Unique private int galtevik$previewY;

    protected BookEditScreenMixin(Component title) { super(title); }

    @Inject(method = "init", at = @At("TAIL"))
    private void galtevik$tools(CallbackInfo ci) {
        // Reset before any early return, so a later init without room or without book support
        // turns the panel off.
        galtevik$previewY = 0;
        if (!TextColors.booksAvailable()) return;
        int panelW = 92;
        // Places the 92-wide panel 8 pixels left of a centered 192-wide area. A width of 320 gives
        // 64 - 100 = -36, which is below 4, so no panel is added.
        galtevik$x = (width - 192) / 2 - panelW - 8;
        if (galtevik$x < 4) return; // no room next to the book
        int y = 20;
        // ColorPalette.add returns the height it used, which pushes the preview below the palette.
        y += ColorPalette.add(w -> addRenderableWidget(w), galtevik$x + 8, y,
            code -> { ((MultiLineEditBoxAccessor) page).galtevik$textField().insertText(code); setFocused(page); });
        galtevik$previewY = y + 10;
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void galtevik$panel(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (galtevik$previewY == 0 || !TextColors.booksAvailable()) return;
        int x0 = galtevik$x;
        int x1 = x0 + 76 + 16;
        List<FormattedCharSequence> lines =
            font.split(TextColors.preview(page.getValue(), 0xFF000000), 114);
        // The page wraps at 114 pixels before scaling, and 114 × 0.6315789 is 72 on screen. That
        // fits between x0 + 9 and the inner edge at x1 - 6.
        float scale = 0.6315789f;
        // At least one line is counted. For example, 10 lines gives (int) 56.8 = 56, so y1 =
        // previewY + 16 + 56 + 8.
        int y1 = galtevik$previewY + 16 + (int) (Math.max(1, lines.size()) * 9 * scale) + 8;
        Theme.window(g, x0, 6, x1, y1);
        Theme.small(g, Theme.bold("KOLORY I STYL"), x0 + 8, 9, 0xFF74747C, 0.75f);
        Theme.small(g, Theme.bold("PODGLĄD STRONY"), x0 + 8, galtevik$previewY, 0xFF74747C, 0.75f);
        Theme.panel(g, x0 + 6, galtevik$previewY + 10, x1 - 6, y1 - 4, 0xFFF2E8D2);
        // Push and pop keep the translate and scale confined to the preview text.
        g.pose().pushMatrix();
        g.pose().translate(x0 + 9, galtevik$previewY + 14);
        g.pose().scale(scale, scale);
        int y = 0;
        for (FormattedCharSequence line : lines) {
            g.text(font, line, 0, y, 0xFF000000, false);
            y += 9;
        }
        g.pose().popMatrix();
    }
}
