package dev.galtevik.client.net;

import dev.galtevik.client.GalteVikClient;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;

/**
 * Znaczek przy nicku graczy korzystających ze GalteVik: user / staff albo
 * znaczek w kolorze rangi. Pozostali gracze zostają bez ikony.
 */
public final class NickIcons {

    private static final FontDescription ICONS =
            new FontDescription.Resource(GalteVikClient.id("icons"));

    /**
     * Private-use characters that only draw as icons in the "icons" font.
     */
    private static final String USER = "\uE000";
    private static final String STAFF = "\uE001";
    private static final String TINTED = "\uE002";

    private NickIcons() {}

    public static Component decorate(UUID uuid, Component name) {
        // The name is returned untouched when icons are off or the player does not use GalteVik.
        if (!GalteVikClient.config().nickIcons || !GalteVikServer.usesGalteVik(uuid)) return name;
        // Znaczek zabarwiony kolorem rangi.
        GalteVikServer.Rank rank = GalteVikServer.rankOf(uuid);
        MutableComponent icon;
        // A known rank wins over the staff or user icon and gives its colour to the tinted glyph.
        if (rank != null) {
            icon = Component.literal(TINTED).withStyle(s ->
                    s.withFont(ICONS).withColor(rank.color()));
        } else {
            icon = Component.literal(GalteVikServer.isStaff(uuid) ? STAFF : USER)
                    .withStyle(s -> s.withFont(ICONS).withColor(0xFFFFFF));
        }
        // The result is icon, a space, then the name.
        return Component.empty().append(icon).append(" ").append(name);
    }
}
