/*
 * Shows a fixed 300×150 dialog with time and radius fields that sends a rollback request for one
 * player through LagData. The run button works in two steps: the first click records armedAt, a
 * second click within 4000 ms sends the request, and tick clears an arm that has expired. Every
 * state change calls rebuildWidgets, which runs init again, so init carries the typed values over
 * and picks the button label from armedAt. Closing returns to the parent screen.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.net.LagData;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Modalne okno cofania zmian (rollback) wokół gracza.
 *
 * <p>Dwie wartości – czas i promień – oraz dwuetapowe potwierdzenie. Pod
 * polami pokazywany jest wynik ostatniej akcji.</p>
 */
public class RollbackScreen extends Screen {

	private static final int W = 300;
	private static final int H = 150;

	private final UUID target;
	private final String name;
	private final @Nullable Screen parent;
	private int x0;
	private int y0;
	private @Nullable EditBox time;
	private @Nullable EditBox radius;
	/** Pierwszy klik „uzbraja”, drugi wykonuje – rollback cofa teren. */
	private long armedAt;

	public RollbackScreen(UUID target, String name, @Nullable Screen parent) {
		super(Component.translatable("galtevik.rollback.title", name));
		this.target = target;
		this.name = name;
		this.parent = parent;
	}

	@Override
	protected void init() {
		this.x0 = (this.width - W) / 2;
		this.y0 = (this.height - H) / 2;
		// Widgets are recreated on every rebuild, so the current field text is read before the old
		// boxes are replaced; the first layout uses "1h" and "50".
		String oldTime = this.time != null ? this.time.getValue() : "1h";
		String oldRadius = this.radius != null ? this.radius.getValue() : "50";
		this.time = box(x0 + 12, y0 + 52, 130, Component.translatable("galtevik.rollback.time"));
		this.time.setValue(oldTime);
		this.radius = box(x0 + W - 12 - 130, y0 + 52, 130, Component.translatable("galtevik.rollback.radius"));
		this.radius.setValue(oldRadius);

		// The label is chosen only once per rebuild, which is why both arming and expiry rebuild
		// the widgets.
		boolean armed = Util.getMillis() - armedAt < 4000;
		this.addRenderableWidget(new GalteVikButton(x0 + 12, y0 + H - 32, W - 24, 20,
				Component.translatable(armed ? "galtevik.rollback.confirm" : "galtevik.rollback.run", name),
				GalteVikButton.Style.PRIMARY, b -> {
					// The window is checked again when the click happens, so a click after 4000 ms
					// arms the button again instead of running, even if tick hasn't reset the
					// label yet.
					if (Util.getMillis() - armedAt < 4000) {
						int r = 0;
						// A radius that isn't a whole number is sent as 0; the time text is
						// trimmed and otherwise sent as typed.
						try { r = Integer.parseInt(this.radius.getValue().trim()); } catch (NumberFormatException ignored) {}
						LagData.rollback(target, this.time.getValue().trim(), r);
						// Disarming after sending means the next run needs two clicks again.
						armedAt = 0;
					} else {
						armedAt = Util.getMillis();
					}
					this.rebuildWidgets();
				}));
	}

	private EditBox box(int x, int y, int w, Component hint) {
		// The box is inset 5 px horizontally and 4 px vertically inside the pill that
		// extractRenderState draws around it, and it has no border of its own.
		EditBox box = new EditBox(this.font, x + 5, y + 4, w - 10, 10, hint);
		box.setBordered(false);
		box.setMaxLength(12);
		box.setTextColor(0xFFF4F4F8);
		box.setHint(Theme.ui(hint).withColor(0xFF74747C));
		return this.addRenderableWidget(box);
	}

	@Override
	public void tick() {
		// An expired arm is reset here, so the button goes back to the run label without a click.
		if (armedAt != 0 && Util.getMillis() - armedAt > 4000) {
			armedAt = 0;
			this.rebuildWidgets();
		}
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		GalteVikWindow.background(this, graphics, partialTick);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		GalteVikWindow.dialog(graphics, x0, y0, x0 + W, y0 + H, "reset",
				Theme.bold(title), x0 + 12, y0 + 10);
		Theme.small(graphics, Theme.ui(Component.translatable("galtevik.rollback.hint")),
				x0 + 12, y0 + 24, 0xFF74747C, 0.8F);
		Theme.small(graphics, Theme.bold(Component.translatable("galtevik.rollback.time_label")),
				x0 + 12, y0 + 42, 0xFF74747C, 0.75F);
		Theme.small(graphics, Theme.bold(Component.translatable("galtevik.rollback.radius_label")),
				x0 + W - 12 - 130, y0 + 42, 0xFF74747C, 0.75F);
		for (EditBox box : new EditBox[] { time, radius }) {
			if (box == null) continue;
			// Undoes the box inset to get the 16 px pill, whose ring turns brand-coloured while
			// the box is focused.
			int bx = box.getX() - 5, by = box.getY() - 4;
			Theme.pill(graphics, bx, by, bx + box.getWidth() + 10, by + 16, 0xA0000000);
			Theme.pillRing(graphics, bx, by, bx + box.getWidth() + 10, by + 16,
					box.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.55f) : 0x1FFFFFFF);
		}
		GalteVikServer.ActionResult result = GalteVikServer.lastResult();
		// Results stay visible for 6000 ms in this dialog, longer than the 4000 ms in the reports
		// panel.
		if (result != null && Util.getMillis() - result.at() < 6000) {
			Theme.small(graphics, Theme.fit(result.message(), 345, 0.8F, false),
					x0 + 12, y0 + 80, result.ok() ? 0xFF4ADE80 : 0xFFF87171, 0.8F);
		}
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void onClose() {
		// Returns to the screen that opened the dialog; with a null parent, setScreen(null) closes
		// the GUI.
		this.minecraft.gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
