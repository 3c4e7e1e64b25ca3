/*
 * Runs, inside one game started for the whole class, the methods the mod's hooks call, and checks
 * the values they return. They cover chat line backgrounds, TPS from time packets, zoom, freecam
 * turning, personal weather, name tags, capes, chat click buttons and the XP bar. All tests share
 * one Minecraft and one game directory. Tests that need a world join one themselves and the cape
 * test leaves it, so no test depends on which ran before it.
 */
package dev.galtevik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.build.AdminNametags;
import dev.galtevik.client.build.Capes;
import dev.galtevik.client.build.Freecam;
import dev.galtevik.client.build.PersonalWorld;
import dev.galtevik.client.build.ShotShare;
import dev.galtevik.client.build.WaypointShare;
import dev.galtevik.client.build.WorldMapData;
import dev.galtevik.client.build.Zoom;
import dev.galtevik.client.hud.TpsTracker;
import dev.galtevik.client.screen.ScreenshotsScreen;
import dev.galtevik.client.ui.ChatStyle;
import dev.galtevik.client.ui.ModernHud;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import net.minecraft.core.ClientAsset;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import org.joml.Matrix3x2f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What each new hook calls gives the value the hook hands back to the game (the stand-in applies no mixins). */
class HooksTest {
    /**
     * Static, so one temporary game directory serves the whole class.
     */
    @TempDir static Path gameDir;
    static Host host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        // Started once. The host runs text commands such as join, entity and tick and returns
        // their output.
        host = Main.start("--gameDir", gameDir.toString());
        mc = host.mc();
    }

    /** ChatStyle.begin (Hud frame start) drops the line backgrounds recorded in the last frame. */
    @Test
    void chatBeginClearsLastFramesLines() {
        FormattedCharSequence line = Component.literal("hej").getVisualOrderText();
        // One line background is recorded for this frame; with it, the bubble call below draws
        // something.
        ChatStyle.record(new Matrix3x2f(), -4, 0, 200, 9, 0xFF000000);
        GuiGraphicsExtractor before = new GuiGraphicsExtractor(480, 270);
        ChatStyle.bubble(before, 1, line);
        assertTrue(!before.ops().isEmpty());
        GuiGraphicsExtractor after = new GuiGraphicsExtractor(480, 270);
        // A new frame starts and the recorded line is dropped, so the same bubble call draws
        // nothing.
        ChatStyle.begin(after, false);
        ChatStyle.bubble(after, 1, line);
        assertTrue(after.ops().isEmpty());
    }

    /** Time packets 10 ticks apart over at least 0.6 s give a TPS estimate without the plugin. */
    @Test
    void timePacketsGiveTps() throws InterruptedException {
        host.exec("join 127.0.0.1");
        // Game time goes from 1000 to 1010 with at least 600 ms in between. 10 ticks over at least
        // 0.6 s is at most 10 / 0.6 ≈ 16.7 TPS, hence the upper bound.
        TpsTracker.onTimePacket(1000);
        Thread.sleep(600);
        TpsTracker.onTimePacket(1010);
        double tps = TpsTracker.tps();
        assertTrue(tps > 0 && tps <= 16.7, "tps " + tps);
    }

    /** Held zoom narrows the FOV: the divisor eases to the target (4). */
    @Test
    void zoomFactorWhileHeld() throws InterruptedException {
        host.exec("join");
        Zoom.setHeld(true);
        float factor = Zoom.factor();
        // Polls every 10 ms, for at most 3 s, until the eased divisor reaches the target; the
        // assert then needs it to land on the target exactly.
        for (long end = System.currentTimeMillis() + 3000; factor < Zoom.target() && System.currentTimeMillis() < end; factor = Zoom.factor())
            Thread.sleep(10);
        assertEquals(Zoom.target(), factor);
        // Released so that later tests are not zoomed.
        Zoom.setHeld(false);
    }

    /** Mouse movement handed to the freecam turns it (0.15° per unit, pitch held to ±90). */
    @Test
    void freecamTurns() {
        float yaw = Freecam.yaw();
        // 100 units of yaw turn the camera 15°; 1000 units of pitch would be 150°, which is held
        // at 90.
        Freecam.turn(100, 1000);
        assertEquals(yaw + 15f, Freecam.yaw(), 1e-3);
        assertEquals(90f, Freecam.pitch());
    }

    @Test
    void personalWeatherLevels() {
        PersonalWorld.setWeather(PersonalWorld.Weather.RAIN);
        // Personal rain forces full rain and no thunder.
        assertEquals(1f, PersonalWorld.rainLevel());
        assertEquals(0f, PersonalWorld.thunderLevel());
        PersonalWorld.setWeather(PersonalWorld.Weather.SERVER);
        // SERVER gives null instead of a level.
        assertNull(PersonalWorld.rainLevel());
    }

    /** Another player's name tag gets HP and distance; on your own singleplayer world that is allowed. */
    @Test
    void nametagOfAnotherPlayer() {
        host.exec("join");
        // The other player stands at x 3. The own player is then moved to x 0 at the same height
        // and z, so the distance reads 3 m.
        host.exec("entity player Bob 3 " + mc.player.getY() + " " + mc.player.getZ());
        mc.player.setPos(0, mc.player.getY(), mc.player.getZ());
        Player bob = mc.level.players().stream().filter(p -> p != mc.player).findFirst().orElseThrow();
        Component name = Component.literal("Bob");
        // The other player's tag gains two spaces, a heart with health 20, a dot and the distance;
        // the own player's tag comes back as the very same object.
        assertEquals("Bob  \u2764 20 \u00b7 3 m", AdminNametags.decorate(bob, name).getString());
        assertSame(name, AdminNametags.decorate(mc.player, name));
    }

    /** Your own skin gets the cape chosen in the config. */
    @Test
    void skinGetsTheChosenCape() {
        // Leaves any world first, since other tests join one.
        if (mc.level != null) host.exec("leave");
        GalteVikClient.config().cape = "plomien";
        PlayerSkin skin = new PlayerSkin(new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve")),
                null, null, PlayerSkin.Model.WIDE, true);
        // Only the cape changes; the body texture stays the same instance.
        PlayerSkin caped = Capes.apply(mc.getUser().getProfileId(), skin);
        assertEquals(new ClientAsset.ResourceTexture(GalteVikClient.id("capes/plomien")), caped.cape());
        assertSame(skin.body(), caped.body());
    }

    /** The button WaypointShare puts in chat carries a galtevik:waypoint click event; its value adds the point. */
    @Test
    void waypointButtonAddsThePoint() throws ReflectiveOperationException {
        host.exec("join");
        host.exec("chat [Punkt] Baza testowa: 120 70 -35 (overworld)");
        host.exec("tick");
        // The chat's message list is private, so it is read by reflection; the first message with
        // a click event is the button for the shared point.
        var field = ChatComponent.class.getDeclaredField("messages");
        field.setAccessible(true);
        Component button = ((List<?>) field.get(mc.gui.hud.getChat())).stream().map(Component.class::cast)
                .filter(c -> c.getStyle().getClickEvent() != null).findFirst().orElseThrow();
        ClickEvent.Custom click = assertInstanceOf(ClickEvent.Custom.class, button.getStyle().getClickEvent());
        assertEquals(WaypointShare.CLICK, click.id());
        // Handing the click's tag to accept() adds the waypoint, with the name and x/z taken from
        // the chat text.
        WaypointShare.accept((CompoundTag) click.payload().orElseThrow());
        assertTrue(WorldMapData.waypoints().stream().anyMatch(w -> w.name.equals("Baza testowa") && w.x == 120 && w.z == -35));
    }

    /** A galtevik:shot "gallery" click opens the screenshots gallery. */
    @Test
    void shotGalleryButtonOpensTheGallery() {
        CompoundTag tag = new CompoundTag();
        tag.putString("file", "2026-01-01_12.00.00.png");
        tag.putString("action", "gallery");
        // This click is built by hand instead of being taken from chat.
        ClickEvent.Custom click = new ClickEvent.Custom(ShotShare.CLICK, Optional.of(tag));
        ShotShare.accept((CompoundTag) click.payload().orElseThrow());
        assertInstanceOf(ScreenshotsScreen.class, mc.gui.screen());
    }

    /** The modern XP bar draws a track, and a fill once there is progress. */
    @Test
    void experienceBarDrawsTheFill() {
        host.exec("join");
        // At progress 0 only the track is drawn, which is still some draw ops; at 0.5 the fill
        // adds more.
        mc.player.experienceProgress = 0f;
        GuiGraphicsExtractor empty = new GuiGraphicsExtractor(480, 270);
        ModernHud.experienceBar(empty, mc.player);
        mc.player.experienceProgress = 0.5f;
        GuiGraphicsExtractor half = new GuiGraphicsExtractor(480, 270);
        ModernHud.experienceBar(half, mc.player);
        assertTrue(!empty.ops().isEmpty());
        assertTrue(half.ops().size() > empty.ops().size());
    }
}
