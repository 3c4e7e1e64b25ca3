package dev.galtevik.client.build;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.GalteVikServer;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.ClientAsset;
import net.minecraft.world.entity.player.PlayerSkin;

import org.jspecify.annotations.Nullable;

/**
 * Peleryny dostarczane przez moda. Dopisanie nowej to jeden wpis w {@link #ALL} + tekstura
 * {@code capes/<id>}.
 */
public final class Capes {
    /** Pelerynka: id (nazwa pliku tekstury) i nazwa na liscie wyboru. */
    public record Cape(String id, String name) {
    }

    public static final List<Cape> ALL = List.of(
        new Cape("galtevik", "GalteVik"),
        new Cape("czerwona", "Czerwona"),
        new Cape("plomien", "Płomień"),
        new Cape("nocna", "Nocne niebo"),
        new Cape("administracja", "Administracja"),
        new Cape("biala", "Biała"));

    private Capes() {
    }

    public static boolean known(@Nullable String id) {
        // Only ids listed in ALL count. Null and unknown ids are rejected.
        return id != null && ALL.stream().anyMatch(c -> c.id().equals(id));
    }

    /** Tekstura peleryny o danym id. */
    public static ClientAsset.ResourceTexture texture(String id) {
        return new ClientAsset.ResourceTexture(GalteVikClient.id("capes/" + id));
    }

    /**
     * Jaka pelerynke ma miec dany gracz: swoja (jesli tu wolno) albo taka, ktora przyszla z
     * serwera. {@code null} = bez peleryny.
     */
    public static @Nullable String capeOf(UUID uuid) {
        Minecraft mc = Minecraft.getInstance();
        // The profile id also matches us when mc.player is null, as in the menu.
        boolean self = (mc.player != null && mc.player.getUUID().equals(uuid))
            || mc.getUser().getProfileId().equals(uuid);
        // Our own cape comes from the config and applies only where ownAllowed is true. Everyone
        // else's comes from the server.
        String id = self ? (ownAllowed() ? GalteVikClient.config().cape : null)
            : GalteVikServer.capeOf(uuid);
        // An unlisted id, from config or server, is shown as no cape.
        return known(id) ? id : null;
    }

    /** Czy WLASNEJ pelerynki wolno uzywac tam, gdzie jestesmy. */
    public static boolean ownAllowed() {
        // Poza swiatem (np. w menu) nie pytamy serwera - uzywamy wlasnej.
        return Minecraft.getInstance().level == null || GalteVikServer.capeAllowed();
    }

    /** Podmienia pelerynke w teksturach gracza; reszta skorki zostaje bez zmian. */
    public static net.minecraft.world.entity.player.PlayerSkin apply(UUID uuid,
                                                                     net.minecraft.world.entity.player.PlayerSkin skin) {
        String id = capeOf(uuid);
        if (id == null) {
            return skin;
        }
        // Only the cape texture is replaced. Body, elytra, model and the secure flag are copied
        // over.
        return new net.minecraft.world.entity.player.PlayerSkin(
            skin.body(), texture(id), skin.elytra(), skin.model(), skin.secure());
    }

    /** Wybiera swoja pelerynke, zapisuje ja w konfiguracji i mowi o tym serwerowi. */
    public static void select(String id) {
        // The id is saved and sent as given. It is checked against ALL only when read back through
        // capeOf.
        GalteVikClient.config().cape = id;
        GalteVikClient.config().save();
        GalteVikServer.sendCape(id);
    }
}
