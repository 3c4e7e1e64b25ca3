/*
 * Shows the ruler's measurement from Ruler as a HUD card, visible once point A is set. With only A
 * set, it shows A's coordinates and a prompt to pick B. With both points set, it adds B, the box
 * dimensions, their block count, and a distance chip.
 */
package dev.galtevik.client.hud.modules;

import static dev.galtevik.client.hud.modules.TargetModule.t;

import dev.galtevik.client.build.Ruler;
import dev.galtevik.client.hud.PanelModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jspecify.annotations.Nullable;

/** Odczyt linijki jako trwały element HUD-a: punkty A/B, wymiary, liczba bloków i odległość. */
public class RulerModule extends PanelModule {

	public RulerModule() {
		super("ruler", true, 0.005f, 0.97f);
	}

	@Override
	public boolean visible() {
		return Ruler.a() != null;
	}

	@Override
	protected @Nullable Card card(boolean preview) {
		var a = Ruler.a();
		var b = Ruler.b();
		if (a == null) {
			if (!preview)
				return null;
			return new Card(null, t("galtevik.ruler.title"), t("galtevik.ruler.hint"), "12.37", null,
					List.of(new Row("A", "0  64  0", 0xFFFACC15),
							new Row("B", "8  70  -9", 0xFFF97316),
							Row.of(t("galtevik.ruler.size"), "9 \u00d7 7 \u00d7 10"),
							Row.of(t("galtevik.we.blocks"), "630")));
		}
		var rows = new ArrayList<Row>();
		rows.add(new Row("A", a.getX() + "  " + a.getY() + "  " + a.getZ(), 0xFFFACC15));
		// The chip stays null until B exists.
		String chip = null;
		if (b != null) {
			rows.add(new Row("B", b.getX() + "  " + b.getY() + "  " + b.getZ(), 0xFFF97316));
			int[] s = Ruler.size();
			rows.add(Row.of(t("galtevik.ruler.size"), s[0] + " \u00d7 " + s[1] + " \u00d7 " + s[2]));
			rows.add(Row.of(t("galtevik.we.blocks"),
					String.format(Locale.ROOT, "%,d", (long) s[0] * s[1] * s[2]).replace(',', ' ')));
			// Locale.ROOT keeps a dot decimal separator, for example 12.37.
			chip = String.format(Locale.ROOT, "%.2f", Ruler.distance());
		}
		return new Card(null, t("galtevik.ruler.title"),
				t(b == null ? "galtevik.ruler.pick_b" : "galtevik.ruler.distance"), chip, null, rows);
	}
}
