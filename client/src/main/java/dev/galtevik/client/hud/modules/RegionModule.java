/*
 * Shows the WorldGuard region the player stands in, using the region list from GalteVikServer.
 * Among the regions that contain the player, the one with the highest priority is shown. The
 * module is visible only when regions are available and at least one contains the player. The card
 * lists owners, member count, parent, up to MAX_FLAGS flags coloured by DENY or ALLOW, and how
 * many other containing regions there are.
 */
package dev.galtevik.client.hud.modules;

import static dev.galtevik.client.hud.modules.TargetModule.t;

import dev.galtevik.client.build.RegionsView;
import dev.galtevik.client.hud.PanelModule;
import dev.galtevik.client.net.GalteVikServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jspecify.annotations.Nullable;

/** Region WorldGuard, w którym stoisz — nazwa, właściciele, członkowie, rodzic i flagi. */
public class RegionModule extends PanelModule {
	private static final int MAX_FLAGS = 5;

	public RegionModule() {
		super("region", true, 0.005f, 0.92f);
	}

	/** Tylko gdy regiony są dostępne. */
	@Override
	public boolean available() {
		return RegionsView.available();
	}

	/** Widoczny, gdy stoisz w którymś regionie. */
	@Override
	public boolean visible() {
		return RegionsView.available()
				&& GalteVikServer.regions().stream().anyMatch(GalteVikServer.Region::inside);
	}

	@Override
	protected @Nullable Card card(boolean preview) {
		// wygrywa najwyższy priorytet
		var r = GalteVikServer.regions().stream()
				.filter(GalteVikServer.Region::inside)
				.max(Comparator.comparingInt(GalteVikServer.Region::priority))
				.orElse(null);
		if (r == null) {
			if (!preview)
				return null; // sama znika gdy nie stoisz w żadnym regionie
			// Preview with no region uses fixed sample data.
			return new Card(null, "spawn", "WorldGuard \u00b7 cuboid", "prio 10", null,
					List.of(Row.of(t("galtevik.region.owners"), "Admin"),
							new Row("pvp", "DENY", 0xFFF87171),
							new Row("build", "DENY", 0xFFF87171)));
		}
		var rows = new ArrayList<Row>();
		if (!r.owners().isEmpty())
			rows.add(Row.of(t("galtevik.region.owners"), String.join(", ", r.owners())));
		if (r.members() > 0)
			rows.add(Row.of(t("galtevik.region.members"), String.valueOf(r.members())));
		if (r.parent() != null)
			rows.add(Row.of(t("galtevik.region.parent"), r.parent()));
		int n = 0;
		for (var flag : r.flags().entrySet()) {
			// n is incremented before the check, so exactly MAX_FLAGS flags fit. Which ones appear
			// depends on the map's iteration order.
			if (n++ >= MAX_FLAGS)
				break;
			String v = flag.getValue();
			int color = v.equalsIgnoreCase("DENY") ? 0xFFF87171
					: v.equalsIgnoreCase("ALLOW") ? 0xFF4ADE80 : 0xFFF4F4F8;
			// Longer values are cut to 23 characters plus an ellipsis, giving 24 in total.
			rows.add(new Row(flag.getKey(), v.length() > 24 ? v.substring(0, 23) + "\u2026" : v, color));
		}
		// Counts the other regions containing the player, excluding the shown one by identity.
		long others = GalteVikServer.regions().stream()
				.filter(x -> x.inside() && x != r).count();
		if (others > 0)
			rows.add(Row.of(t("galtevik.region.others"), String.valueOf(others)));
		return new Card(null, r.id(), "WorldGuard \u00b7 " + r.type(), "prio " + r.priority(), null, rows);
	}
}
