/*
 * Builds the HUD card for whatever the crosshair hits: a block, a player or another entity. card
 * picks the branch from the client's hit result. blockCard lists position, up to four block-state
 * properties, light and, with the CoreProtect permission, recent block history. playerCard merges
 * tab-list data with per-player info from GalteVikServer, and entityCard shows position, a short
 * UUID and health. When no world is loaded or nothing is targeted, the preview flag decides
 * between a sample card and no card; the static helpers t and ago also serve the other HUD
 * modules.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.hud.PanelModule;
import dev.galtevik.client.net.LagData;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.scores.PlayerTeam;

import org.jspecify.annotations.Nullable;

/**
 * The block or entity under the crosshair. Players get the server-tracked
 * info card (rank chip, IP when permitted); blocks list their block-state properties; other
 * entities show position, UUID and health.
 */
public class TargetModule extends PanelModule {
    /** How many block-state properties to list before truncating. */
    private static final int MAX_PROPERTIES = 4;

    public TargetModule() {
        super("target", true, 0.5f, 0.01f);
    }

    @Override
    protected @Nullable Card card(boolean preview) {
        Minecraft mc = mc();
        // No player or level means no game is loaded; the preview flag alone then decides whether
        // the sample card is drawn.
        if (mc.player == null || mc.level == null) return preview ? previewCard() : null;

        HitResult hit = mc.hitResult;
        // A miss is also reported as a BlockHitResult, so the type check keeps empty air from
        // producing a block card.
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            return blockCard(blockHit);
        }
        if (hit instanceof EntityHitResult entityHit) {
            return entityCard(entityHit);
        }
        return preview ? previewCard() : null;
    }

    private @Nullable Card blockCard(BlockHitResult hit) {
        ClientLevel level = mc().level;
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        List<Row> rows = new ArrayList<>();
        rows.add(Row.of(t("galtevik.target.position"), pos.getX() + "  " + pos.getY() + "  " + pos.getZ()));
        // The property stream is cut at MAX_PROPERTIES, so a block with six properties shows only
        // its first four.
        state.getValues().limit(MAX_PROPERTIES)
                .forEach(value -> rows.add(Row.of(value.property().getName(), value.valueName())));
        // Light is sampled at the neighbouring block on the targeted face, the space in front of
        // the surface, rather than inside the block itself; block light 0 gets the highlight
        // color.
        BlockPos front = pos.relative(hit.getDirection());
        int blockLight = level.getBrightness(LightLayer.BLOCK, front);
        rows.add(new Row(t("galtevik.target.light"),
                blockLight + " / " + level.getBrightness(LightLayer.SKY, front),
                blockLight == 0 ? 0xFFFACC15 : 0xFFF4F4F8));
        // History rows appear only with the CoreProtect admin permission: a null history gives a
        // "…" row, an empty one the "none" text, otherwise at most three entries.
        if (dev.galtevik.client.net.GalteVikServer.adminPerms().coreprotect()) {
            List<LagData.BlockChange> history = LagData.history("", pos);
            if (history == null) {
                rows.add(new Row("CoreProtect", "…", 0xFF74747C));
            } else if (history.isEmpty()) {
                rows.add(new Row("CoreProtect", t("galtevik.co.none"), 0xFF74747C));
            } else {
                for (LagData.BlockChange c : history.subList(0, Math.min(3, history.size()))) {
                    // Action 0 is a break, 1 a placement and any other value a use; the same codes
                    // pick the row color, and a rolled-back change gets a trailing arrow.
                    String label = t(c.action() == 0 ? "galtevik.co.broke"
                            : c.action() == 1 ? "galtevik.co.placed" : "galtevik.co.used");
                    String value = c.player() + " · " + ago(c.agoSeconds()) + (c.rolledBack() ? " ↺" : "");
                    rows.add(new Row(label, value,
                            c.action() == 0 ? 0xFFF87171 : c.action() == 1 ? 0xFF4ADE80 : 0xFFA3A3AB));
                }
            }
        }
        // A block with no item form yields an empty stack, and the card then gets no icon.
        ItemStack icon = new ItemStack(state.getBlock().asItem());
        return new Card(icon.isEmpty() ? null : icon, state.getBlock().getName().getString(),
                BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(),
                t("galtevik.target.block"), null, rows);
    }

    private Card playerCard(Player player) {
        List<Row> rows = new ArrayList<>();
        rows.add(new Row("UUID", player.getUUID().toString(), 0xFFA3A3AB));
        ClientPacketListener conn = mc().getConnection();
        // Gamemode and ping need a tab-list entry, so without a connection or entry those two rows
        // are skipped.
        PlayerInfo info = conn != null ? conn.getPlayerInfo(player.getUUID()) : null;
        if (info != null) {
            rows.add(Row.of(t("galtevik.target.gamemode"), info.getGameMode().getShortDisplayName().getString()));
            rows.add(Row.of("Ping", info.getLatency() + " ms"));
        }
        GalteVikServer.PlayerInfo server = GalteVikServer.playerInfo(player.getUUID());
        if (server != null && server.display() != null) {
            // Shows the display name, adding the raw rank in parentheses only when it differs
            // ignoring case: display "Admin" with rank "admin" gives "Admin", with rank "owner"
            // gives "Admin  (owner)".
            String rankLine = server.display().name()
                    + (server.rank() != null && !server.rank().equalsIgnoreCase(server.display().name())
                    ? "  (" + server.rank() + ")" : "");
            rows.add(new Row(t("galtevik.target.rank"), rankLine, 0xFF000000 | server.display().color()));
        } else {
            // No GalteVik tracking; the tab prefix at least tells us their team.
            PlayerTeam team = player.getTeam();
            // A prefix of only whitespace trims to empty and adds no row.
            String prefix = team != null ? team.getPlayerPrefix().getString().trim() : "";
            if (!prefix.isEmpty()) rows.add(new Row(t("galtevik.target.rank"), prefix, Theme.BRAND_PALE));
        }
        BlockPos pos = player.blockPosition();
        rows.add(Row.of(t("galtevik.target.position"), pos.getX() + "  " + pos.getY() + "  " + pos.getZ()));
        // World, playtime and GalteVik version are only shown for players the server sent info
        // for.
        if (server != null) {
            rows.add(Row.of(t("galtevik.target.world"), server.world()));
            // Playtime is counted in ticks; 72000 ticks is one hour at 20 ticks per second, so
            // 108000 shows "1.5 h".
            rows.add(Row.of(t("galtevik.target.playtime"), String.format(Locale.ROOT, "%.1f h", server.playtimeTicks() / 72000.0)));
            rows.add(new Row("GalteVik",
                    server.galtevikVersion().isEmpty() ? "-" : server.galtevikVersion(),
                    server.galtevikVersion().isEmpty() ? 0xFF74747C : Theme.BRAND_LIGHT));
        }
        // IP: only with permission and the plugin present
        String ip; int ipColor = 0xFF74747C;
        // Three cases: the server sent an IP; there is no GalteVik connection; or there is a
        // connection but no IP was sent, shown as denied.
        if (server != null && server.ip() != null) { ip = server.ip(); ipColor = 0xFFFACC15; }
        else if (!GalteVikServer.connected()) ip = t("galtevik.target.ip_plugin");
        else ip = t("galtevik.target.ip_denied");
        rows.add(new Row("IP", ip, ipColor));

        // Max health is floored at 1 so a zero maximum cannot divide by zero; 6 of 20 gives 0.3,
        // which lands in the middle color band.
        float frac = player.getHealth() / Math.max(1f, player.getMaxHealth());
        int color = frac > 0.5f ? 0xFF4ADE80 : frac > 0.25f ? 0xFFFACC15 : 0xFFF87171;
        // Staff outranks GalteVik use, so a staff member running GalteVik gets "ADMIN".
        String chip = GalteVikServer.isStaff(player.getUUID()) ? "ADMIN"
                : GalteVikServer.usesGalteVik(player.getUUID()) ? "GALTEVIK" : t("galtevik.target.player");
        return new Card(new ItemStack(Items.PLAYER_HEAD), player.getName().getString(),
                String.format(Locale.ROOT, "HP %.1f / %.1f", player.getHealth(), player.getMaxHealth()),
                chip, new Bar(frac, color, ""), rows);
    }

    private Card entityCard(EntityHitResult hit) {
        Entity entity = hit.getEntity();
        if (entity instanceof Player player) return playerCard(player);
        List<Row> rows = new ArrayList<>();
        BlockPos pos = entity.blockPosition();
        rows.add(Row.of(t("galtevik.target.position"), pos.getX() + "  " + pos.getY() + "  " + pos.getZ()));
        // Keeping thirteen characters gives the first two UUID groups and the dash between them,
        // e.g. "123e4567-e89b…".
        rows.add(new Row("UUID", entity.getUUID().toString().substring(0, 13) + "…", 0xFFA3A3AB));
        Bar bar = null;
        if (entity instanceof LivingEntity living) {
            float frac = living.getHealth() / Math.max(1f, living.getMaxHealth());
            int color = frac > 0.5f ? 0xFF4ADE80 : frac > 0.25f ? 0xFFFACC15 : 0xFFF87171;
            bar = new Bar(frac, color, "");
            // Inserted at index 0 so HP sits above the position and UUID rows.
            rows.add(0, new Row("HP", String.format(Locale.ROOT, "%.1f / %.1f", living.getHealth(), living.getMaxHealth()), color));
        }
        // Entities with no spawn egg get no icon.
        ItemStack icon = SpawnEggItem.byId(entity.getType()).map(ItemStack::new).orElse(null);
        return new Card(icon, entity.getName().getString(),
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(),
                t("galtevik.target.entity"), bar, rows);
    }

    private static Card previewCard() {
        ItemStack icon = mc().level != null ? new ItemStack(Items.OAK_LOG) : null;
        return new Card(icon, "Oak Log", "minecraft:oak_log", t("galtevik.target.block"), null, List.of(
                Row.of(t("galtevik.target.position"), "128  64  -256"),
                Row.of("axis", "y"),
                new Row(t("galtevik.target.light"), "0 / 15", 0xFFFACC15)));
    }

    /** Drops legacy color codes (&x / §x) and hex colors from a string. */
    private static String stripColors(String text) {
        return text.replaceAll("(?i)[&§](#[0-9a-f]{6}|[0-9a-fk-or])", "").trim();
    }

    /**
     * Picks the largest unit that fits, truncating by integer division: 59 shows as seconds, 5400
     * as 1 hour, 90000 as 1 day.
     */
    static String ago(long seconds) {
        if (seconds < 60) return t("galtevik.co.ago_s", seconds);
        if (seconds < 3600) return t("galtevik.co.ago_m", seconds / 60);
        if (seconds < 86_400) return t("galtevik.co.ago_h", seconds / 3600);
        return t("galtevik.co.ago_d", seconds / 86_400);
    }

    /**
     * Resolves a translation key with its arguments to a plain string; the other HUD modules call
     * it too.
     */
    static String t(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
