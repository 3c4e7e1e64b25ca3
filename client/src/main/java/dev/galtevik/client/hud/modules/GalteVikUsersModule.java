/*
 * Builds a HUD panel listing the players the connected server reports as GalteVik users, with
 * staff sorted to the top and each row labelled by rank. The panel is visible only while
 * GalteVikServer reports a connection. When there is no connection, card returns a fixed sample
 * card in preview and nothing otherwise. Names come from the tab list when the player appears
 * there.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.hud.PanelModule;
import dev.galtevik.client.net.GalteVikServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.jspecify.annotations.Nullable;

/** Who on the server runs GalteVik and/or is part of the staff team (sent over the protocol). */
public class GalteVikUsersModule extends PanelModule {
    /**
     * Only this many name rows are listed before the rest collapse into a single "+N" row; with 9
     * users, six name rows are followed by "…  +3".
     */
    private static final int MAX_ROWS = 6;

    public GalteVikUsersModule() {
        super("galtevik_users", true, 0.995f, 0.42f);
    }

    @Override
    public boolean visible() {
        return GalteVikServer.connected();
    }

    @Override
    protected @Nullable Card card(boolean preview) {
        if (!GalteVikServer.connected()) {
            if (!preview) return null;
            return new Card(null, TargetModule.t("galtevik.users.title"), "GalteVik 1.0.0", "3", null, List.of(
                    new Row("Admin", "ADMIN", 0xFFFACC15),
                    new Row("Moderator", "ADMIN", 0xFFFACC15),
                    new Row("Gracz", "", 0xFFF4F4F8)));
        }

        ClientPacketListener conn = mc().getConnection();
        // Copies the users into a new list so it can be sorted.
        List<UUID> users = new ArrayList<>(GalteVikServer.galtevikUsers());
        // The negated staff flag sorts false before true, so staff come first; UUID string order
        // then gives a fixed order within each group.
        users.sort(Comparator.comparing((UUID u) -> !GalteVikServer.isStaff(u)).thenComparing(UUID::toString));

        List<Row> rows = new ArrayList<>();
        for (UUID id : users) {
            if (rows.size() >= MAX_ROWS) break;
            PlayerInfo info = conn != null ? conn.getPlayerInfo(id) : null;
            // Players missing from the tab list fall back to the first eight characters of their
            // UUID.
            String name = info != null ? info.getProfile().name() : id.toString().substring(0, 8);
            boolean staff = GalteVikServer.isStaff(id);
            GalteVikServer.Rank rank = GalteVikServer.rankOf(id);
            // A server-sent rank takes precedence over the staff flag; the OR sets the top alpha
            // byte so the rank color draws opaque.
            if (rank != null) {
                rows.add(new Row(name, rank.name(), 0xFF000000 | rank.color()));
            } else {
                rows.add(new Row(name, staff ? "ADMIN" : "", staff ? 0xFFFACC15 : 0xFFF4F4F8));
            }
        }
        if (users.size() > MAX_ROWS) {
            rows.add(Row.of("…", "+" + (users.size() - MAX_ROWS)));
        }
        // The count chip shows every user, not just the listed rows.
        return new Card(null, TargetModule.t("galtevik.users.title"),
                "GalteVik " + GalteVikServer.serverVersion(),
                String.valueOf(users.size()), null, rows);
    }
}
