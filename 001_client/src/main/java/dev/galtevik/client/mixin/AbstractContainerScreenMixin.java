/*
 * Adds a search box and a row of icon buttons above the player inventory and simple storage
 * screens, and recolors labels on workstation screens, all only while the modernInventory flag is
 * on. Init creates the box and buttons and registers them as widgets. Each frame, the layout hook
 * places them before the vanilla contents are drawn, and the overlay hook marks slots after. While
 * the box has focus it takes key presses, and a click elsewhere removes its focus. A null box is
 * the shared signal that the screen is unsupported, so every later hook returns early on it.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.IconButton;
import dev.galtevik.client.ui.InventoryTools;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.DispenserScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.GrindstoneScreen;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.ItemCombinerScreen;
import net.minecraft.client.gui.screens.inventory.LoomScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.gui.screens.inventory.StonecutterScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin<T extends AbstractContainerMenu> extends Screen {
    @Shadow @Final protected T menu;
    @Shadow protected int leftPos;
    @Shadow protected int topPos;
    @Shadow @Final protected int imageWidth;

    /**
     * Null when the screen is unsupported or the flag was off at the last init; every per-frame
     * and input hook checks this first.
     */
    @Unique private @Nullable EditBox galtevik$search;
    /**
     * Kept in left-to-right order; the layout walks it backwards to pack the buttons against the
     * right edge.
     */
    @Unique private final List<IconButton> galtevik$buttons = new ArrayList<>();

    protected AbstractContainerScreenMixin(Component title) { super(title); }

    @Unique
    private boolean galtevik$supported() {
        // Going through Object is required, because Java rejects an instanceof test between this
        // mixin class and screen classes it is unrelated to.
        Object self = this;
        return GalteVikClient.config().modernInventory && (self instanceof InventoryScreen
            || self instanceof ContainerScreen
            || self instanceof ShulkerBoxScreen
            || self instanceof HopperScreen
            || self instanceof DispenserScreen);
    }

    /**
     * Replaces every label text call in extractLabels, so it must always draw. On the listed
     * workstation screens with the flag on, the color becomes a fixed gray; otherwise the vanilla
     * color passes through.
     */
    @Redirect(method = "extractLabels", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V"))
    private void galtevik$labels(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color, boolean shadow) {
        Object self = this;
        boolean styled = GalteVikClient.config().modernInventory && (self instanceof CraftingScreen
            || self instanceof AbstractFurnaceScreen
            || self instanceof ItemCombinerScreen
            || self instanceof EnchantmentScreen
            || self instanceof BrewingStandScreen
            || self instanceof GrindstoneScreen
            || self instanceof StonecutterScreen
            || self instanceof LoomScreen
            || self instanceof CartographyTableScreen);
        g.text(font, text, x, y, styled ? 0xFFA3A3AB : color, shadow);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void galtevik$init(CallbackInfo ci) {
        // Cleared on each init so a repeated init does not pile up buttons, and so the box stays
        // null if the screen is no longer supported.
        galtevik$buttons.clear();
        galtevik$search = null;
        if (!galtevik$supported() || minecraft == null) return;
        // The position is a placeholder; the layout hook sets the real position and width every
        // frame.
        EditBox box = new EditBox(font, 0, 0, 80, 10, Component.translatable("galtevik.inventory.search"));
        box.setBordered(false);
        box.setMaxLength(40);
        box.setHint(Theme.ui(Component.translatable("galtevik.inventory.search")).withColor(0xFF74747C));
        box.setValue("");
        galtevik$search = (EditBox) addRenderableWidget(box);
        boolean chest = !((Object) this instanceof InventoryScreen);
        if (chest) {
            // Supported screens other than the player inventory get three extra buttons: deposit
            // all player main-inventory items, take all container items, and sort the container.
            // Because they are added first, they end up left of the inventory sort button.
            galtevik$buttons.add((IconButton) addRenderableWidget(new IconButton(0, 0, 16, "down", Component.translatable("galtevik.inventory.deposit"),
                () -> InventoryTools.quickMoveAll(menu, InventoryTools.playerMain(menu)))));
            galtevik$buttons.add((IconButton) addRenderableWidget(new IconButton(0, 0, 16, "up", Component.translatable("galtevik.inventory.take"),
                () -> InventoryTools.quickMoveAll(menu, InventoryTools.container(menu)))));
            galtevik$buttons.add((IconButton) addRenderableWidget(new IconButton(0, 0, 16, "layers", Component.translatable("galtevik.inventory.sort_container"),
                () -> InventoryTools.sort(menu, InventoryTools.container(menu)))));
        }
        galtevik$buttons.add((IconButton) addRenderableWidget(new IconButton(0, 0, 16, "sliders", Component.translatable("galtevik.inventory.sort"),
            () -> InventoryTools.sort(menu, InventoryTools.playerMain(menu)))));
    }

    @Inject(method = "extractContents", at = @At("HEAD"))
    private void galtevik$layout(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (galtevik$search == null) return;
        // The bar is 18 pixels tall and starts 21 above the container image, leaving a 3-pixel
        // gap.
        int y = topPos - 21;
        int right = leftPos + imageWidth;
        // Each button takes 16 pixels plus a 3-pixel gap, moving leftward. With four buttons and a
        // right edge of 264, the buttons land at x 248, 229, 210 and 191. That leaves right at
        // 188, so the search bar ends at 186.
        for (int i = galtevik$buttons.size() - 1; i >= 0; i--) {
            IconButton b = galtevik$buttons.get(i);
            right -= 16;
            b.setPosition(right, y + 1);
            right -= 3;
        }
        int x0 = leftPos;
        int x1 = right - 2;
        boolean focused = galtevik$search.isFocused();
        Theme.panel(g, x0, y, x1, y + 18, focused ? 0xF01A1A1D : 0xE0101018);
        Theme.ring(g, x0, y, x1, y + 18, focused ? Theme.tint(0xAAE8303A) : 0x1CFFFFFF);
        Theme.icon(g, "search", x0 + 5, y + 4, 10, 0xFF74747C);
        // The 19-pixel offset leaves room for the 10-pixel search icon drawn at x0 + 5.
        galtevik$search.setPosition(x0 + 19, y + 5);
        // The floor of 20 keeps the box usable when the buttons take most of the width.
        galtevik$search.setWidth(Math.max(20, x1 - x0 - 24));
    }

    @Inject(method = "extractContents", at = @At("TAIL"))
    private void galtevik$searchOverlay(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (galtevik$search == null) return;
        String query = galtevik$search.getValue().trim();
        if (query.isEmpty()) return;
        g.nextStratum();
        for (Slot slot : menu.slots) {
            // Inactive slots are skipped so they get neither a ring nor a dimming fill.
            if (!slot.isActive()) continue;
            // Slot coordinates are relative to the container image, hence the screen offsets.
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            // A matching slot gets an 18-pixel ring one pixel outside its 16-pixel area; every
            // other active slot is covered by a translucent black fill.
            if (InventoryTools.matches(slot.getItem(), query)) {
                Theme.ring(g, x - 1, y - 1, x + 17, y + 17, Theme.tint(0xFFFF5A64));
            } else {
                g.fill(x, y, x + 16, y + 16, 0xB0000000);
            }
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void galtevik$searchKeys(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // Escape is left alone so the screen can still close while the box has focus.
        if (galtevik$search == null || !galtevik$search.isFocused() || event.isEscape()) return;
        galtevik$search.keyPressed(event);
        // Returning true stops the screen's own key handling, such as closing on the inventory
        // key, while the user is typing.
        cir.setReturnValue(true);
    }

    /**
     * Runs before the vanilla click handling and does not cancel it. A click outside the box drops
     * its focus and clears the screen's focused element, so later keys reach the screen again.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"))
    private void galtevik$unfocus(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        if (galtevik$search != null && galtevik$search.isFocused() && !galtevik$search.isMouseOver(event.x(), event.y())) {
            galtevik$search.setFocused(false);
            setFocused(null);
        }
    }
}
