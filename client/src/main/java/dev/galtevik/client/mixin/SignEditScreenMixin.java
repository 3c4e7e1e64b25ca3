package dev.galtevik.client.mixin;

import dev.galtevik.client.build.TextColors;
import dev.galtevik.client.ui.ColorPalette;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.font.TextFieldHelper;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sign editor with builder tools: a color palette, line moving, copy/paste
 * of the whole sign, clearing a line, and a preview of the colored text.
 */
@Mixin(AbstractSignEditScreen.class)
abstract class SignEditScreenMixin extends Screen {

    @Shadow @Final protected SignBlockEntity sign;
    @Shadow @Final private String[] messages;
    @Shadow private int line;
    @Shadow @Final @Mutable private TextFieldHelper signField;

    @Shadow
    private void setMessage(String message) {
        throw new AssertionError();
    }

    /**
     * galtevik$previewY stays 0 until init has added the tools, and galtevik$panel relies on that.
     */
    @Unique private int galtevik$x, galtevik$y, galtevik$previewY;

    protected SignEditScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void galtevik$tools(CallbackInfo ci) {
        // Without sign color support, the vanilla field and layout are kept and no panel is drawn.
        if (!TextColors.signsAvailable()) return;
        // Replaces the vanilla field so the width limit is checked against
        // the text as it looks with color codes expanded.
        signField = new TextFieldHelper(() -> messages[line], this::setMessage,
                TextFieldHelper.createClipboardGetter(minecraft),
                TextFieldHelper.createClipboardSetter(minecraft),
                s -> font.width(TextColors.preview(s, 0)) <= sign.getMaxTextLineWidth());
        // The new helper has its own cursor, so it is moved to the end of the current line.
        signField.setCursorToEnd();
        int panelW = 92;
        // The panel sits right of the sign when its 92 pixels fit with a 4 pixel margin, otherwise
        // at the left edge. For example, width 400 gives 200 + 110 + 92 = 402 > 396, so x = 4.
        galtevik$x = width / 2 + 110 + panelW <= width - 4
                ? width / 2 + 110 : 4;
        galtevik$y = 36;
        int x = galtevik$x + 8;
        int y = galtevik$y + 18;

        // Color palette first, then the line tools below it.
        y += ColorPalette.add(w -> addRenderableWidget(w), x, y, this::galtevik$insert) + 6;
        int half = 36;
        addRenderableWidget(tool(x, y, half, "Wyżej", () -> galtevik$swap(-1)));
        addRenderableWidget(tool(x + half + 3, y, half, "Niżej", () -> galtevik$swap(1)));
        y += 17;
        addRenderableWidget(tool(x, y, half, "Kopiuj", this::galtevik$copy));
        addRenderableWidget(tool(x + half + 3, y, half, "Wklej", this::galtevik$paste));
        y += 17;
        addRenderableWidget(tool(x, y, 76, "Wyczyść linię", () -> {
            setMessage("");
            signField.setCursorToEnd();
        }));

        // Top of the preview area drawn in galtevik$panel.
        galtevik$previewY = y + 22;
    }

    @Unique
    private GalteVikButton tool(int x, int y, int w, String label, Runnable run) {
        return new GalteVikButton(x, y, w, 14, Component.literal(label),
                GalteVikButton.Style.SECONDARY, b -> {
                    run.run();
                    setFocused(null); // always back to the sign after a tool
                });
    }

    /** Palette insertion routes through TextFieldHelper - width validation applies. */
    @Unique
    private void galtevik$insert(String code) {
        signField.insertText(code);
        setFocused(null);
    }

    @Unique
    private void galtevik$swap(int dir) {
        // & 3 wraps within lines 0..3: moving line 0 up swaps it with line 3, and moving line 3
        // down swaps it with line 0.
        int other = (line + dir) & 3;
        String moved = messages[line];
        // setMessage writes to the current line, so the line is switched
        // between the two writes.
        String neighbour = messages[other];
        setMessage(neighbour);
        // The edited line follows the moved text, so repeated presses keep moving the same text.
        line = other;
        setMessage(moved);
        signField.setCursorToEnd();
    }

    @Unique
    private void galtevik$copy() {
        // Lines are joined with "\n" so paste can split them back into four lines.
        minecraft.keyboardHandler.setClipboard(String.join("\n", messages));
    }

    @Unique
    private void galtevik$paste() {
        // "\r" is removed so CRLF text splits the same way. Limit -1 keeps trailing empty lines.
        // Lines beyond four are ignored, and missing ones become empty.
        String[] lines = minecraft.keyboardHandler.getClipboard().replace("\r", "").split("\n", -1);
        int current = line;
        for (int i = 0; i < 4; i++) {
            line = i; // setMessage writes to the current line
            String text = i < lines.length ? lines[i] : "";
            // Too-wide lines lose characters from the end until they fit, measured with color
            // codes expanded as in the init width check. An empty line always ends the loop.
            while (!text.isEmpty()
                    && font.width(TextColors.preview(text, 0)) > sign.getMaxTextLineWidth()) {
                text = text.substring(0, text.length() - 1);
            }
            setMessage(text);
        }
        // The loop moved line through all four rows, so the editing line is restored.
        line = current;
        signField.setCursorToEnd();
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void galtevik$panel(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // previewY is 0 when init returned early, so only editors that got the tools draw the
        // panel.
        if (!TextColors.signsAvailable() || galtevik$previewY == 0) {
            return;
        }
        // 92 pixels wide: the 76 pixel tool column plus 8 on each side, matching panelW in init.
        int x0 = galtevik$x, x1 = x0 + 76 + 16;
        // 40 pixels for the four 10-pixel preview rows plus 14 below.
        int y0 = galtevik$y, y1 = galtevik$previewY + 40 + 14;
        Theme.window(g, x0, y0, x1, y1);
        Theme.small(g, Theme.bold("KOLORY I STYL"), x0 + 8, y0 + 7, 0xFF74747C, 0.75F);
        Theme.small(g, Theme.bold("PODGLĄD"), x0 + 8, galtevik$previewY - 2, 0xFF74747C, 0.75F);
        // Preview of the four lines with color codes expanded, each scaled
        // down to fit the panel.
        Theme.panel(g, x0 + 6, galtevik$previewY + 6, x1 - 6,
                y1 - 4, 0xFFC9A66B);
        for (int i = 0; i < 4; i++) {
            Component text = TextColors.preview(messages[i], 0xFF000000);
            int w = font.width(text);
            // Lines wider than 72 pixels shrink to fit, so a 144 pixel line draws at 0.5.
            // Math.max(1, w) keeps an empty line from dividing by zero.
            float scale = Math.min(1F, 72F / Math.max(1, w));
            g.pose().pushMatrix();
            g.pose().translate((x0 + x1) / 2F, galtevik$previewY + 9 + i * 10);
            g.pose().scale(scale, scale);
            // Drawn from -w/2 in the translated, scaled space, so each line is centred on the
            // panel.
            g.text(font, text, -w / 2, 0, 0xFF000000, false);
            g.pose().popMatrix();
        }
    }
}
