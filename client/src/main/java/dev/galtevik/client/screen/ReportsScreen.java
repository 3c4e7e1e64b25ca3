/*
 * Draws a two-panel report inbox and turns clicks into server requests through GalteVikServer,
 * which holds the report list, the permissions and the last action result. Each render pass clears
 * the hits list and registers a clickable rectangle with a callback for every tab, row and button
 * it draws, so mouseClicked only acts on what the previous frame showed. The left panel filters
 * and pages the shared report list. The right panel shows the selected report, which is looked up
 * again by id on every frame so refreshed data replaces the old row. The layout fields set in init
 * must exist before rendering, and tick asks for a new list every 60 ticks.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * /reports – skrzynka zgłoszeń graczy (wymaga uprawnień z pluginu).
 *
 * <p>Dwa panele: po lewej kolejka z filtrami, statusem i licznikiem zgłoszeń
 * na tego samego gracza (×3), po prawej szczegóły – gotowe odpowiedzi
 * wysyłane przy zamknięciu oraz przyciski akcji.</p>
 *
 * <p>Lista odświeża się sama co ~3 s.</p>
 */
public class ReportsScreen extends Screen {

	/**
	 * Height in pixels of one queue row; each row's highlight and hit area use ROW - 2, which
	 * leaves a two-pixel gap between rows.
	 */
	private static final int ROW = 28;

	/**
	 * A clickable rectangle recorded during rendering; it pairs the bounds with the callback to
	 * run on a click.
	 */
	private record Hit(int x0, int y0, int x1, int y1, Runnable action) {
		boolean contains(double x, double y) {
			// The bounds are half-open, so a point exactly on x1 or y1 belongs to the neighbouring
			// box, not this one.
			return x >= x0 && x < x1 && y >= y0 && y < y1;
		}
	}

	/** Gotowe odpowiedzi: etykieta i treść wysyłana przy zamknięciu. */
	private static final String[][] REPLIES = {
			{"Bez odpowiedzi", ""},
			{"Ukarany", "Gracz został ukarany. Dziękujemy za zgłoszenie!"},
			{"Bez dowodów", "Nie znaleźliśmy dowodów na złamanie zasad. "
					+ "Gdyby się powtórzyło - zgłoś ponownie."},
			{"Wyjaśnione", "Sprawa została wyjaśniona z graczem."},
			{"Niezasadne", "Zgłoszenie jest niezasadne - nie doszło do "
					+ "złamania zasad."}
	};

	/**
	 * Rebuilt from scratch in every extractRenderState; entries are added in drawing order, and
	 * mouseClicked runs the first one that contains the cursor.
	 */
	private final List<Hit> hits = new ArrayList<>();
	private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);
	private int listX0;
	private int listW;
	private int listY;
	private int detailX;
	private int detailX1;
	/**
	 * Holds the id of the shown report, not its index, so the selection survives list refreshes
	 * and re-filtering; it is null until a report is picked or auto-selected.
	 */
	private @Nullable Integer selected;
	/**
	 * Index of the first visible queue row; scrolling can push it out of range, and queue clamps
	 * it before use.
	 */
	private int scroll;
	private int ticks;
	/**
	 * Index into REPLIES for the close message; a row click sets it back to 0.
	 */
	private int reply;
	/** 0 = do rozpatrzenia, 1 = moje, 2 = zamknięte. */
	private int filter;

	public ReportsScreen() {
		super(Component.translatable("galtevik.reports.title"));
	}

	@Override
	protected void init() {
		// Asks for fresh data each time the screen is laid out, which includes every resize.
		GalteVikServer.requestReports();
		GalteVikServer.duty(false);
		win = GalteVikWindow.rect(this.width, this.height);
		this.listX0 = win.x0() + 10;
		// The queue is 30% of the window width, clamped to 130..190 px: a 500 px window gives 150
		// px and an 800 px window gives 190 px.
		this.listW = Math.max(130, Math.min(190, win.width() * 30 / 100));
		this.listY = win.top() + 34;
		// The 18 px gap holds the vertical separator drawn at detailX - 9.
		this.detailX = listX0 + listW + 18;
		this.detailX1 = win.x1() - 12;
	}

	/**
	 * Searches the list in order for the report whose id matches selected; it returns null when
	 * nothing is selected or when that report is no longer in the list.
	 */
	private GalteVikServer.@Nullable Report selectedReport() {
		for (GalteVikServer.Report r : GalteVikServer.reports()) {
			if (selected != null && r.id() == selected) {
				return r;
			}
		}
		return null;
	}

	/** Filtr → widok; mine = niezamknięte, które obsługuję ja. */
	private List<GalteVikServer.Report> filtered() {
		String me = this.minecraft.getUser().getName();
		List<GalteVikServer.Report> out = new ArrayList<>();
		for (GalteVikServer.Report r : GalteVikServer.reports()) {
			boolean closed = r.status().equals("closed");
			if (filter == 0 && closed) continue;
			// "Mine" keeps non-closed reports whose handler equals the local user name, ignoring
			// case; a null handler never matches, so unclaimed reports are left out.
			if (filter == 1 && (closed || !me.equalsIgnoreCase(r.handler()))) continue;
			if (filter == 2 && !closed) continue;
			out.add(r);
		}
		return out;
	}

	@Override
	public void tick() {
		// Lista „na żywo” – co ~3 s odpytuj plugin o świeży stan.
		if (++ticks % 60 == 0) {
			GalteVikServer.requestReports();
		}
	}

	/**
	 * Formats the time elapsed since a millisecond timestamp in whole, truncated units: 45 minutes
	 * gives "45 min", 90 gives "1 h" and 3000 gives "2 d". Anything under one minute shows the
	 * translated "now" text.
	 */
	private static String ago(long at) {
		long min = (System.currentTimeMillis() - at) / 60_000L;
		if (min < 1) return Component.translatable("galtevik.reports.now").getString();
		if (min < 60) return min + " min";
		if (min < 24 * 60) return (min / 60) + " h";
		return (min / (24 * 60)) + " d";
	}

	/**
	 * Any status other than open or claimed, including unknown ones, gets the closed colour.
	 */
	private static int statusColor(String status) {
		return switch (status) {
			case "open" -> 0xFFF87171;            // nowe – czerwone
			case "claimed" -> 0xFFFACC15;         // w obsłudze – żółte
			default -> 0xFF4ADE80;                // zamknięte – zielone
		};
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		GalteVikWindow.background(this, graphics, partialTick);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Clearing first stops hit areas from piling up across frames; everything clickable is
		// added again below.
		hits.clear();
		GalteVikWindow.frame(graphics, win, GalteVikTabs.Tab.REPORTS, mouseX, mouseY);

		// Returning early here adds no inbox hit areas, so the queue and the details can't be
		// clicked.
		if (!GalteVikServer.adminPerms().reports()) {
			// Bez uprawnień lub bez pluginu – sam komunikat zamiast skrzynki.
			Theme.centered(graphics, Theme.ui(Component.translatable(
							GalteVikServer.connected() ? "galtevik.reports.no_perm"
									: "galtevik.panel.no_plugin")),
					(win.x0() + win.x1()) / 2, (win.top() + win.y1()) / 2, 0xFFA3A3AB);
			return;
		}

		// queue runs before the details, so it clamps scroll and registers its hits first.
		queue(graphics, mouseX, mouseY);
		// Pionowy separator między panelami — tylko wewnątrz ramy.
		graphics.fill(detailX - 9, win.top() + 1, detailX - 8, win.y1() - 1, 0x12FFFFFF);

		GalteVikServer.Report sel = selectedReport();
		// When the selection is missing, the first filtered report is picked, but it is only drawn
		// on the next frame; this frame still shows the hint. With an empty view nothing gets
		// selected.
		if (sel == null) {
			List<GalteVikServer.Report> list = filtered();
			if (!list.isEmpty()) selected = list.getFirst().id();
			Theme.centered(graphics, Theme.ui(Component.translatable(
							"galtevik.reports.pick")),
					(detailX + detailX1) / 2, (win.top() + win.y1()) / 2, 0xFF74747C);
		} else {
			details(graphics, sel, mouseX, mouseY);
		}
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	/** Lewy panel: filtry widoku, kolejka i stopka z dyżurem. */
	private void queue(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Trzy zakładki w kształcie kapsułki.
		String[] names = {"galtevik.reports.f_open", "galtevik.reports.f_mine",
				"galtevik.reports.f_closed"};
		{
			// The tabs are laid out left to right, each as wide as its bold label plus 14 px of
			// padding, with 4 px between them.
			int fx = listX0, fy = win.top() + 9;
			for (int i = 0; i < names.length; i++) {
				net.minecraft.network.chat.Component label = Theme.bold(
						net.minecraft.network.chat.Component.translatable(names[i]));
				int w = Theme.width(label) + 14;
				boolean on = filter == i;
				boolean hover = mouseX >= fx && mouseX < fx + w
						&& mouseY >= fy && mouseY < fy + 16;
				Theme.panel(graphics, fx, fy, fx + w, fy + 16,
						on ? Theme.withAlpha(Theme.BRAND, 0.28f)
								: (hover ? 0x18FFFFFF : 0x0DFFFFFF));
				Theme.text(graphics, label, fx + 7, fy + 4, on ? 0xFFFFFFFF : 0xFFA3A3AB);
				int idx = i;
				// Switching the filter resets scroll and selection, because the old selection may
				// not be in the new view; the next render then auto-selects the first match.
				hits.add(new Hit(fx, fy, fx + w, fy + 16, () -> {
					filter = idx; scroll = 0; selected = null;
				}));
				fx += w + 4;
			}
		}

		List<GalteVikServer.Report> list = filtered();
		if (list.isEmpty()) {
			Theme.small(graphics, Theme.ui(Component.translatable(
							"galtevik.reports.empty")),
					listX0 + 2, listY + 4, 0xFF74747C, 0.85F);
		}
		// Rows stop 46 px above the window bottom, which leaves room for the duty line and the
		// duty button.
		int bottom = win.y1() - 46;
		// At least one row is always allowed; for example, 100 px of space gives 100 / 28 = 3
		// rows.
		int maxRows = Math.max(1, (bottom - listY) / ROW);
		// Clamps scroll to 0..size-maxRows; when the list is shorter than one page that upper
		// bound is negative, and the outer max pins the value to 0.
		scroll = Math.max(0, Math.min(scroll, list.size() - maxRows));
		int y = listY;
		for (int i = scroll; i < list.size() && i < scroll + maxRows; i++) {
			GalteVikServer.Report r = list.get(i);
			boolean isSel = selected != null && r.id() == selected;
			boolean hover = mouseX >= listX0 && mouseX < listX0 + listW
					&& mouseY >= y && mouseY < y + ROW - 2;
			if (isSel || hover) {
				Theme.panel(graphics, listX0, y, listX0 + listW, y + ROW - 2,
						isSel ? Theme.withAlpha(Theme.BRAND, 0.2f) : 0x10FFFFFF);
			}
			if (isSel) Theme.panel(graphics, listX0, y + 6, listX0 + 2, y + ROW - 8, Theme.BRAND);
			GalteVikWindow.head(graphics, r.targetUuid(), r.target(), listX0 + 5, y + 5, 16);
			// wiersz 1: #id + kto + ile temu; wiersz 2: powód (ucięty).
			net.minecraft.network.chat.Component when = Theme.ui(ago(r.createdAt()));
			// The age is drawn at 0.72 scale, so its unscaled width is scaled the same way to
			// reserve space at the right of the first line.
			int ww = (int) (Theme.width(when) * 0.72f);
			// The title gets the row width minus the 26 px avatar column, 8 px of right padding,
			// the age and a 6 px gap.
			Theme.text(graphics, Theme.fit("#" + r.id() + " " + r.target(),
					listW - 34 - ww - 6, 1.0f, true), listX0 + 26, y + 4,
					r.status().equals("closed") ? 0xFF74747C : 0xFFF4F4F8);
			Theme.small(graphics, when, listX0 + listW - 4 - ww, y + 5, 0xFF74747C, 0.72F);
			Theme.small(graphics, Theme.fit(r.reason(), listW - 32, 0.72F, false),
					listX0 + 26, y + 15, 0xFF74747C, 0.72F);
			// Status kropką po prawej wiersza 2.
			Theme.dot(graphics, listX0 + listW - 6, y + 18, 5, statusColor(r.status()));
			// The ×N counter appears only on open or claimed reports that have more than one
			// report on the same target.
			if (!r.status().equals("closed") && r.sameTarget() > 1) {
				GalteVikWindow.badge(graphics, listX0 + listW - 34, y + ROW - 14,
						"×" + r.sameTarget(), Theme.BRAND);
			}
			// Copies the id so the callback selects this row's report.
			int id = r.id();
			hits.add(new Hit(listX0, y, listX0 + listW, y + ROW - 2, () -> {
				selected = id;
				reply = 0; // szablon odpowiedzi zaczyna od neutralnego
			}));
			y += ROW;
		}

		// Przełącznik dyżuru na pełną szerokość kolumny, nad nim lista dyżurnych.
		boolean duty = GalteVikServer.onDuty();
		int by = win.y1() - 30;
		GalteVikWindow.button(graphics, listX0, by, listW, 20, "shield",
				duty ? "Na dyżurze" : "Poza dyżurem", duty ? 1 : 0, mouseX, mouseY);
		hits.add(new Hit(listX0, by, listX0 + listW, by + 20, () -> GalteVikServer.duty(true)));
		List<String> dutyList = GalteVikServer.dutyList();
		Theme.small(graphics, Theme.fit("Dyżur: " + (dutyList.isEmpty() ? "nikt"
						: String.join(", ", dutyList)), listW, 0.72F, false),
				listX0 + 2, by - 11, 0xFF74747C, 0.72F);
	}

	/** Prawy panel – nagłówek, treść, fakty, odpowiedzi i akcje. */
	private void details(GuiGraphicsExtractor graphics, GalteVikServer.Report r, int mouseX, int mouseY) {
		int x = detailX;
		int y = win.top() + 10;
		// Avatar celu + #ID duże + badge statusu.
		GalteVikWindow.head(graphics, r.targetUuid(), r.target(), x, y, 34);
		// The title starts 44 px to the right of the 34 px avatar.
		int nx = x + 44;
		org.joml.Matrix3x2fStack pose = graphics.pose();
		// Scaling the pose around the title's own origin draws it 1.6 times larger; popping the
		// matrix keeps later drawing at normal scale.
		pose.pushMatrix();
		pose.translate(nx, y + 1);
		pose.scale(1.6F, 1.6F);
		Theme.text(graphics, Theme.bold("#" + r.id() + " " + r.target()),
				0, 0, 0xFFF4F4F8);
		pose.popMatrix();
		// The badge position uses the title width times the same 1.6 factor plus 8 px, so it sits
		// just after the enlarged text.
		int bx = nx + (int) (Theme.width(Theme.bold("#" + r.id() + " " + r.target())) * 1.6F) + 8;
		GalteVikWindow.badge(graphics, bx, y + 2,
				Component.translatable("galtevik.reports.status." + r.status()).getString(),
				statusColor(r.status()));
		String sub = Component.translatable("galtevik.reports.by",
				r.reporter()).getString() + " · " + ago(r.createdAt())
				+ (r.sameTarget() > 1 && !r.status().equals("closed")
				? " · " + r.sameTarget() + " zgłoszenia na tego gracza" : "");
		Theme.small(graphics, Theme.fit(sub, detailX1 - nx, 0.85F, false),
				nx, y + 22, 0xFFA3A3AB, 0.85F);
		// Wynik ostatniej akcji, pokazywany tymczasowo.
		GalteVikServer.ActionResult result = GalteVikServer.lastResult();
		// The last server result is shown for 4000 ms after its timestamp, right-aligned at the
		// top of the panel.
		if (result != null && net.minecraft.util.Util.getMillis() - result.at() < 4000) {
			net.minecraft.network.chat.Component msg = Theme.fit(result.message(), 200, 1.0F, false);
			Theme.text(graphics, msg, detailX1 - Theme.width(msg), win.top() + 12,
					result.ok() ? 0xFF4ADE80 : 0xFFF87171);
		}

		// Cytat treści w panelu z akcentem po lewej.
		int qy = y + 44;
		// The quoted reason is wrapped to the panel width minus its padding, and only the first 4
		// lines are drawn.
		List<net.minecraft.util.FormattedCharSequence> lines =
				this.font.split(Theme.ui("„" + r.reason() + "”"), detailX1 - x - 24);
		// The box height is 11 px per shown line plus 16 px of padding: 2 lines give 38 px, and 6
		// lines are capped at 4 and give 60 px.
		int qh = Math.min(lines.size(), 4) * 11 + 16;
		Theme.panel(graphics, x, qy, detailX1, qy + qh, 0x12FFFFFF);
		Theme.panel(graphics, x, qy + 4, x + 2, qy + qh - 4, Theme.BRAND);
		for (int i = 0; i < Math.min(lines.size(), 4); i++) {
			graphics.text(this.font, lines.get(i), x + 12, qy + 8 + i * 11, 0xFFF4F4F8, false);
		}

		// Pigułki faktów o miejscu i stanie celu.
		int cy = qy + qh + 8;
		int cx = x;
		// chip returns its width, so each chip moves cx along by that width plus 5 px.
		cx += GalteVikWindow.chip(graphics, cx, cy,
				Component.translatable("galtevik.reports.place").getString(),
				r.world() + "  " + r.x() + " " + r.y() + " " + r.z(), 0xFFF4F4F8) + 5;
		cx += GalteVikWindow.chip(graphics, cx, cy,
				Component.translatable("galtevik.reports.target_state").getString(),
				Component.translatable(r.targetOnline()
						? "galtevik.reports.online" : "galtevik.reports.offline").getString(),
				r.targetOnline() ? 0xFF4ADE80 : 0xFF74747C) + 5;
		// The handler chip is drawn only if at least 100 px remain before the panel edge;
		// otherwise it is left out.
		if (cx + 100 < detailX1) {
			GalteVikWindow.chip(graphics, cx, cy,
					Component.translatable("galtevik.reports.handler").getString(),
					r.handler() != null ? r.handler() : "nikt", 0xFFF4F4F8);
		}
		// An existing reply adds one line and pushes the reply buttons and everything after them
		// 22 px down.
		if (r.reply() != null) {
			cy += 22;
			Theme.small(graphics, Theme.fit("Odpowiedź: " + r.reply(), detailX1 - x, 0.8F, false),
					x, cy + 3, 0xFFA3A3AB, 0.8F);
		}

		boolean closed = r.status().equals("closed");
		// Gotowa odpowiedź – segmentowane przyciski: wybór wypełnia
		// brandem, „Bez odpowiedzi” idzie bez treści.
		if (!closed) {
			int ry = cy + 26;
			Theme.small(graphics, Theme.bold(Component.translatable("galtevik.reports.reply_caps")),
					x, ry, 0xFF74747C, 0.72F);
			int rx = x; ry += 10;
			// The loop stops at the first reply button that would overflow the panel, so a narrow
			// panel doesn't offer the later replies.
			for (int i = 0; i < REPLIES.length; i++) {
				net.minecraft.network.chat.Component label = Theme.bold(REPLIES[i][0]);
				int w = Theme.width(label) + 14;
				if (rx + w > detailX1) break;
				boolean on = reply == i;
				boolean hover = mouseX >= rx && mouseX < rx + w
						&& mouseY >= ry && mouseY < ry + 16;
				Theme.panel(graphics, rx, ry, rx + w, ry + 16,
						on ? Theme.withAlpha(Theme.BRAND, 0.28f)
								: (hover ? 0x18FFFFFF : 0x0DFFFFFF));
				Theme.text(graphics, label, rx + 7, ry + 4, on ? 0xFFFFFFFF : 0xFFA3A3AB);
				int idx = i;
				hits.add(new Hit(rx, ry, rx + w, ry + 16, () -> reply = idx));
				rx += w + 4;
			}
		}

		// Rząd przycisków akcji: główna akcja z ikoną, reszta mniejsza.
		int by = win.y1() - 34;
		int px = x;
		if (!closed) {
			// For an open report the main button claims it and then teleports to the reported
			// place; for a claimed report it only teleports.
			String main = r.status().equals("open")
					? Component.translatable("galtevik.reports.claim_tp").getString()
					: Component.translatable("galtevik.reports.tp_place").getString();
			int mw = Theme.width(Theme.bold(main)) + 44;
			GalteVikWindow.button(graphics, px, by, mw, 24, "direct", main, 1, mouseX, mouseY);
			hits.add(new Hit(px, by, px + mw, by + 24, () -> {
				// The two requests go out in this order, with claim before tp_place.
				if (r.status().equals("open")) GalteVikServer.reportAction(r.id(), "claim");
				GalteVikServer.reportAction(r.id(), "tp_place");
			}));
			px += mw + 6;
		} else {
			String re = Component.translatable("galtevik.reports.reopen").getString();
			int w = Theme.width(Theme.bold(re)) + 24;
			GalteVikWindow.button(graphics, px, by + 2, w, 20, null, re, 0, mouseX, mouseY);
			hits.add(new Hit(px, by + 2, px + w, by + 22,
					() -> GalteVikServer.reportAction(r.id(), "reopen")));
			px += w + 6;
		}
		if (r.targetOnline()) {
			String tp = Component.translatable("galtevik.reports.tp_target").getString();
			int w = Theme.width(Theme.bold(tp)) + 24;
			GalteVikWindow.button(graphics, px, by + 2, w, 20, null, tp, 0, mouseX, mouseY);
			hits.add(new Hit(px, by + 2, px + w, by + 22,
					() -> GalteVikServer.reportAction(r.id(), "tp_target")));
			px += w + 6;
			// The player panel button needs both an online target and the separate panel
			// permission.
			if (GalteVikServer.adminPerms().panel()) {
				String pn = Component.translatable("galtevik.reports.panel").getString();
				int pw = Theme.width(Theme.bold(pn)) + 24;
				GalteVikWindow.button(graphics, px, by + 2, pw, 20, null, pn, 0, mouseX, mouseY);
				hits.add(new Hit(px, by + 2, px + pw, by + 22,
						() -> this.minecraft.gui.setScreen(new PlayerPanelScreen(r.targetUuid()))));
				px += pw + 6;
			}
		}
		if (!closed) {
			// Zamknięcie przyklejone do prawej, z wybraną odpowiedzią.
			String cl = Component.translatable("galtevik.reports.close").getString();
			int w = Theme.width(Theme.bold(cl)) + 24;
			// Close is pinned to the right edge, but it is pushed past the previous buttons if
			// they would overlap it, even when that runs beyond the panel.
			int cx2 = Math.max(px, detailX1 - w);
			GalteVikWindow.button(graphics, cx2, by + 2, w, 20, null, cl, 2, mouseX, mouseY);
			hits.add(new Hit(cx2, by + 2, cx2 + w, by + 22,
					() -> GalteVikServer.reportAction(r.id(), "close", REPLIES[reply][1])));
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Tab clicks are handled first, so they take priority over the hit areas.
		if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.REPORTS)) {
			return true;
		}
		if (event.button() == 1) {
			// Iterates a copy of the hits from the last frame; the first rectangle that contains
			// the cursor plays the UI sound, runs its action and consumes the click.
			for (Hit hit : List.copyOf(hits)) {
				if (hit.contains(event.x(), event.y())) {
					this.minecraft.getSoundManager().play(
							net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
									net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
					hit.action().run();
					return true;
				}
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		// Each wheel notch moves one row, towards later rows when scrollY is negative; the value
		// isn't clamped here, because queue clamps it on the next frame.
		scroll -= (int) Math.signum(scrollY);
		return true;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
