/*
 * When the modern UI or modern HUD setting is on, this replaces how the death screen looks. Init
 * hides each vanilla exit button and adds a themed copy that presses the hidden one. It also
 * caches the player's block position and dimension as text. The background and render hooks cancel
 * vanilla drawing and paint a gradient, then a panel sized to the button count holding the title,
 * cause of death, score and location. Last they call Screen's render so the added widgets still
 * draw. Each frame, rendering copies every vanilla button's active flag onto its themed twin,
 * matched by index.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rebuilds the death screen as a centred panel with a bold headline, the
 * killing blow, the final score, and the dying location.
 */
@Mixin(DeathScreen.class)
public abstract class DeathScreenMixin extends Screen {

    @Shadow @Final @Nullable private Component causeOfDeath;
    @Shadow @Final private boolean hardcore;
    @Shadow @Final private LocalPlayer player;
    @Shadow @Final private Component deathScore;
    @Shadow @Final private List<Button> exitButtons;

    /**
     * Themed buttons in the same order as exitButtons, so index i of one list pairs with index i
     * of the other.
     */
    @Unique private final List<GalteVikButton> galtevik$buttons = new ArrayList<>();
    /**
     * Location text is built once in init rather than every frame, and stays empty until init runs
     * with the reskin on.
     */
    @Unique private String galtevik$where = "";

    protected DeathScreenMixin(Component title) {
        super(title);
    }

    @Unique
    private static boolean galtevik$on() {
        // Either setting turns the reskin on, and each hook checks it on its own.
        return GalteVikClient.config().modernUi() || GalteVikClient.config().modernHud;
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void galtevik$init(CallbackInfo ci) {
        // Cleared before the check so buttons from an earlier init are never paired with a new set
        // of vanilla ones.
        galtevik$buttons.clear();
        if (!galtevik$on()) return;

        // For example, standing at 12, 64, -30 in the overworld gives "12 64 -30  ·  overworld".
        galtevik$where = player.blockPosition().getX() + " " + player.blockPosition().getY() + " "
                + player.blockPosition().getZ() + "  ·  "
                + player.level().dimension().identifier().getPath();

        int w = 200;
        int x = width / 2 - w / 2;
        // The button column is 200 wide and centred, and its first button's top sits 34 below the
        // screen's middle.
        int y = height / 2 + 34;
        // Each button sits 26 below the previous one (22 tall plus a 4 gap), and only the first
        // gets the primary style.
        for (int i = 0; i < exitButtons.size(); i++) {
            Button vanilla = exitButtons.get(i);
            // The vanilla button stays in place but hidden, because its onPress still does the
            // real action.
            vanilla.visible = false;
            GalteVikButton b = new GalteVikButton(x, y + i * 26, w, 22, vanilla.getMessage(),
                    i == 0 ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY,
                    btn -> vanilla.onPress(new KeyEvent(40, 0, 0)));
            // addRenderableWidget hands back its argument, so the list holds the same instance
            // that gets drawn and clicked.
            galtevik$buttons.add(addRenderableWidget(b));
        }
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void galtevik$background(GuiGraphicsExtractor g, int mouseX, int mouseY, float a, CallbackInfo ci) {
        if (!galtevik$on()) return;
        g.fillGradient(0, 0, width, height, 0x99200810, 0xE00A0610);
        // Cancelling after the gradient keeps the vanilla background from painting over it.
        ci.cancel();
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void galtevik$render(GuiGraphicsExtractor g, int mouseX, int mouseY, float a, CallbackInfo ci) {
        if (!galtevik$on()) return;
        // Cancelled up front, so everything below, widgets included, is drawn by this method
        // alone.
        ci.cancel();

        // Bounded by both sizes, so a list shorter than the other is never read past its end.
        for (int i = 0; i < galtevik$buttons.size() && i < exitButtons.size(); i++) {
            galtevik$buttons.get(i).active = exitButtons.get(i).active;
        }

        int cw = 260;
        int x0 = width / 2 - cw / 2;
        int y0 = height / 2 - 78;
        // The panel's bottom follows the buttons. With two buttons, y1 = height/2 + 34 + 52 + 8,
        // which leaves 12 below the last button's bottom at height/2 + 82.
        int y1 = height / 2 + 34 + galtevik$buttons.size() * 26 + 8;
        Theme.shadow(g, x0, y0, x0 + cw, y1, 0xC0);
        Theme.panelLarge(g, x0, y0, x0 + cw, y1, 0xF2120A12);
        // Shadow, fill and ring go down in that order, each drawn over the one before.
        Theme.ringLarge(g, x0, y0, x0 + cw, y1, 0x66F87171);

        Theme.icon(g, "alert", width / 2 - 9, y0 + 12, 18, 0xFFF87171);

        Component title = Theme.bold(this.title);
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // The pose is translated first and then scaled, so text at local x of minus half its
        // unscaled width lands centred on screen at double size.
        pose.translate(width / 2f, y0 + 36);
        pose.scale(2f, 2f);
        Theme.text(g, title, -Theme.width(title) / 2, 0, hardcore ? 0xFFFF5555 : 0xFFFCA5A5);
        pose.popMatrix();

        int y = y0 + 62;
        if (causeOfDeath != null) {
            for (FormattedCharSequence line : font.split(causeOfDeath, cw - 24)) {
                g.text(font, line, width / 2 - font.width(line) / 2, y, 0xFFE8E8EA, false);
                y += 11;
            }
        }
        y += 4;
        Theme.centered(g, Theme.ui(deathScore), width / 2, y, 0xFFA3A3AB);
        y += 13;
        // The cached location is passed as the argument of the translation key.
        Component where = Theme.ui(Component.translatable("galtevik.death.where", this.galtevik$where));
        Theme.centered(g, where, width / 2, y, 0xFF74747C);

        // Screen's own render draws the registered widgets, so the themed buttons land on top of
        // the panel.
        super.extractRenderState(g, mouseX, mouseY, a);
    }
}
