/*
 * Extends the container screens: it recolours the menu titles and, when the modern inventory
 * option is on, adds a search field and sort/move buttons above the chest and player inventory
 * screens. init creates the widgets. The HEAD of extractContents lays them out and paints the
 * field's panel each frame. The TAIL then dims slots that don't match the query and outlines those
 * that do. While the field has focus, key presses go to it, and a click elsewhere removes its
 * focus. A null search field marks an unsupported screen, and every other hook returns early in
 * that case.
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
import net.minecraft.client.gui.screens.inventory.AbstractMountInventoryScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CrafterScreen;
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

/** Adds the inventory search field above every supported menu. */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin<T extends AbstractContainerMenu> extends Screen {
	@Shadow @Final protected T menu;
	@Shadow protected int leftPos;
	@Shadow protected int topPos;
	@Shadow @Final protected int imageWidth;

	@Unique private @Nullable EditBox galtevik$search;
	@Unique private final List<IconButton> galtevik$buttons = new ArrayList<>();

	protected AbstractContainerScreenMixin(Component title) { super(title); }

	@Unique
	private boolean galtevik$supported() {
		Object self = this;

		return GalteVikClient.config().modernInventory
				&& (self instanceof InventoryScreen || self instanceof ContainerScreen
					|| self instanceof ShulkerBoxScreen || self instanceof HopperScreen
					|| self instanceof DispenserScreen);
	}

	/** Recolors the menu labels of the styled screens while the modern inventory is enabled. */
	@Redirect(
			method = "extractLabels",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V"
				)
		)
	private void galtevik$labels(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color, boolean shadow) {
		Object self = this;
		boolean styled = GalteVikClient.config().modernInventory && (
				self instanceof CraftingScreen || self instanceof AbstractFurnaceScreen
						|| self instanceof ItemCombinerScreen || self instanceof EnchantmentScreen
						|| self instanceof BrewingStandScreen || self instanceof GrindstoneScreen
						|| self instanceof StonecutterScreen || self instanceof LoomScreen
						|| self instanceof CartographyTableScreen || self instanceof ContainerScreen
						|| self instanceof ShulkerBoxScreen || self instanceof HopperScreen
						|| self instanceof DispenserScreen || self instanceof AbstractMountInventoryScreen
						|| self instanceof CrafterScreen);

		// Only the colour is replaced. The font, text, position and shadow flag pass through
		// unchanged, and unstyled screens keep their own colour.
		g.text(font, text, x, y, styled ? 0xFFA3A3AB : color, shadow);
	}

	@Inject(method = "init", at = @At("TAIL"))
	private void galtevik$init(CallbackInfo ci) {
		// Both fields are reset first, so running init again does not leave stale buttons in the
		// list or an old field behind.
		galtevik$buttons.clear();
		galtevik$search = null;
		if (!galtevik$supported() || minecraft == null)
			return;

		EditBox box = new EditBox(font, 0, 0, 80, 10, Component.translatable("galtevik.inventory.search"));
		box.setBordered(false);
		box.setMaxLength(40);
		box.setHint(Theme.ui(Component.translatable("galtevik.inventory.search")).withColor(0xFF74747C));
		box.setValue("");
		// Keeping the field returned by addRenderableWidget lets the other hooks reach the same
		// widget the screen renders and sends input to.
		galtevik$search = addRenderableWidget(box);

		// Every supported screen except the player inventory has a container section, so it also
		// gets deposit, take and container-sort buttons.
		boolean chest = !((Object) this instanceof InventoryScreen);

		// Order reads left to right: the chest actions first, then player sort.
		if (chest) {
			galtevik$buttons.add(addRenderableWidget(new IconButton(0, 0, 16, "down",
					Component.translatable("galtevik.inventory.deposit"),
					() -> InventoryTools.quickMoveAll(menu, InventoryTools.playerMain(menu)))));
			galtevik$buttons.add(addRenderableWidget(new IconButton(0, 0, 16, "up",
					Component.translatable("galtevik.inventory.take"),
					() -> InventoryTools.quickMoveAll(menu, InventoryTools.container(menu)))));
			galtevik$buttons.add(addRenderableWidget(new IconButton(0, 0, 16, "layers",
					Component.translatable("galtevik.inventory.sort_container"),
					() -> InventoryTools.sort(menu, InventoryTools.container(menu)))));
		}

		galtevik$buttons.add(addRenderableWidget(new IconButton(0, 0, 16, "sliders",
				Component.translatable("galtevik.inventory.sort"),
				() -> InventoryTools.sort(menu, InventoryTools.playerMain(menu)))));
	}

	@Inject(method = "extractContents", at = @At("HEAD"))
	private void galtevik$layout(GuiGraphicsExtractor g, int mouseX, int mouseY, float a, CallbackInfo ci) {
		if (galtevik$search == null)
			return;

		// The bar sits 21 pixels above the top of the menu and is 18 pixels tall.
		int y = topPos - 21;
		int right = leftPos + imageWidth;
		// Buttons are placed from the last one added, working leftward from the menu's right edge,
		// 16 pixels wide with a 3-pixel gap. So the player sort button is rightmost, which keeps
		// the reading order left to right.
		for (int i = galtevik$buttons.size() - 1; i >= 0; i--) {
			IconButton b = galtevik$buttons.get(i);
			right -= 16;
			b.setPosition(right, y + 1);
			right -= 3;
		}

		int x0 = leftPos;
		// The field panel fills whatever space is left, stopping 5 pixels short of the leftmost
		// button (its 3 pixel gap plus 2).
		int x1 = right - 2;
		boolean focused = galtevik$search.isFocused();
		Theme.panel(g, x0, y, x1, y + 18, focused ? 0xF01A1A1D : 0xE0101018);
		Theme.ring(g, x0, y, x1, y + 18, focused ? Theme.tint(0xAAE8303A) : 0x1CFFFFFF);
		Theme.icon(g, "search", x0 + 5, y + 4, 10, 0xFF74747C);
		galtevik$search.setPosition(x0 + 19, y + 5);
		// 19 pixels on the left leave room for the icon, and 5 more on the right pad the panel.
		// Continuing the example, the field is 74 wide, and it never goes below 20.
		galtevik$search.setWidth(Math.max(20, x1 - x0 - 24));
	}

	@Inject(method = "extractContents", at = @At("TAIL"))
	private void galtevik$searchOverlay(GuiGraphicsExtractor g, int mouseX, int mouseY, float a, CallbackInfo ci) {
		if (galtevik$search == null)
			return;

		String query = galtevik$search.getValue().trim();
		// An empty or blank query draws nothing, so the slots look normal.
		if (query.isEmpty())
			return;

		// Draw the highlights above the slot contents.
		g.nextStratum();
		for (Slot slot : menu.slots) {
			// Inactive slots are skipped, so hidden slots get no highlight or shade.
			if (!slot.isActive())
				continue;

			int x = leftPos + slot.x;
			int y = topPos + slot.y;
			if (InventoryTools.matches(slot.getItem(), query)) {
				// Matching slots get an 18-pixel ring one pixel outside the 16-pixel item. Every
				// other slot is darkened with a translucent black fill.
				Theme.ring(g, x - 1, y - 1, x + 17, y + 17, Theme.tint(0xFFFF5A64));
				continue;
			}

			g.fill(x, y, x + 16, y + 16, 0xB0000000);
		}
	}

	@Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
	private void galtevik$searchKeys(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
		// Escape is let through so the screen can still close while typing.
		if (galtevik$search == null || !galtevik$search.isFocused() || event.isEscape())
			return;

		galtevik$search.keyPressed(event);
		// Returning true here stops the screen's own key handling, so letters typed into the field
		// don't act as hotbar swaps or close the inventory.
		cir.setReturnValue(true);
	}

	@Inject(method = "mouseClicked", at = @At("HEAD"))
	private void galtevik$unfocus(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
		// The click is not cancelled. It only removes focus from the field and the screen before
		// the normal click handling runs, so later keys reach the screen again.
		if (galtevik$search != null && galtevik$search.isFocused() && !galtevik$search.isMouseOver(event.x(), event.y())) {
			galtevik$search.setFocused(false);
			setFocused(null);
		}
	}
}
