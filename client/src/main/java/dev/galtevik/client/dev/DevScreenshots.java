package dev.galtevik.client.dev;

import dev.galtevik.client.GalteVikClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;

/**
 * Dev-only zrzuty ekranu: scenariusze prowadzące przez kolejne ekrany klienta.
 */
public final class DevScreenshots {

    private enum Step { WAIT_TITLE, SHOT_TITLE, SHOT_MENU, SHOT_EDITOR, CREATE_WORLD, WAIT_WORLD, SHOT_HUD, SHOT_ENTITY, SHOT_WORLDEDIT, SHOT_BUILD, SHOT_FREECAM, SHOT_OPTIONS, SHOT_VIDEO, SHOT_ACTIONS, SHOT_GIVE, SHOT_SPECIAL, SHOT_INVENTORY, SHOT_ENDERCHEST, SHOT_FURNACE, SHOT_REDSTONE, SHOT_PISTON, UI_HUD, UI_TOOLTIP, MODERN_PAUSE, QUIT }

    private static Step step = Step.WAIT_TITLE;
    private static int originalScale;
    private static int fontReadyAt;
    private static int weStart;
    private static int ticks;
    private static double freezeX;
    private static double freezeZ;

    /**
     * Each case fires once, on the tick whose count equals t. The gaps between cases give commands
     * and screens time to take effect before the next step or screenshot.
     */
    private static void weTick(Minecraft mc, int t) {
        // Activates the first button on the open screen whose label starts with lbl. With no
        // screen open it does nothing, and with no match it only logs, so a renamed button does
        // not stop the scenario.
        java.util.function.Consumer<String> press = lbl -> {
            if (mc.gui.screen() == null) return;
            for (GuiEventListener ch : mc.gui.screen().children())
                if (ch instanceof AbstractButton b && b.getMessage().getString().startsWith(lbl)) {
                    // The event carries the Enter key code only so that onPress can run; the label
                    // prefix, not the exact text, selects the button.
                    b.onPress(new net.minecraft.client.input.KeyEvent(com.mojang.blaze3d.platform.InputConstants.KEY_RETURN, 0, 0)); return;
                }
            GalteVikClient.LOGGER.info("[devshots] brak przycisku {}", lbl);
        };
        // This is read again on every tick, so every offset below follows the player's position at
        // the moment that case fires.
        var p = mc.player.blockPosition();
        switch (t) {
            case 20 -> {
                mc.player.setYRot(-45f); mc.player.setXRot(25f);
                // The selection runs from (x+3, y, z+3) to (x+9, y+3, z+9), a 7×4×7 box. For a
                // player at 0,64,0 that is 3,64,3 to 9,67,9.
                dev.galtevik.client.admin.AdminActions.command("/pos1 " + (p.getX() + 3) + "," + p.getY() + "," + (p.getZ() + 3));
                dev.galtevik.client.admin.AdminActions.command("/pos2 " + (p.getX() + 9) + "," + (p.getY() + 3) + "," + (p.getZ() + 9));
            }
            case 50 -> mc.gui.setScreen(new dev.galtevik.client.screen.WorldEditScreen());
            case 55 -> { // pierwsze niepuste pole bloku → beton
                // This assumes the block field is the first edit box that already holds text. Only
                // that one box is replaced.
                for (GuiEventListener ch : mc.gui.screen().children()) {
                    if (ch instanceof EditBox box && !box.getValue().isEmpty()) {
                        box.setValue("red_concrete");
                        break;
                    }
                }
            }
            case 60 -> press.accept("Ściany");
            case 80 -> shot(mc, "galtevik-we-1-screen");
            case 85 -> mc.gui.setScreen(null);
            case 110 -> {
                shot(mc, "galtevik-we-2-walls");
                // Offset (3,1,3) lies on the selection's corner column, one block above its floor,
                // which the walls cover. Comparing this log with the one at 150 shows whether undo
                // took effect.
                GalteVikClient.LOGGER.info("[devshots] blok w ścianie: {}",
                        mc.level.getBlockState(p.offset(3, 1, 3)).getBlock());
            }
            case 115 -> { // cofnięcie tej samej zmiany
                // The screen closed at 85, so it is reopened before Undo can be pressed.
                mc.gui.setScreen(new dev.galtevik.client.screen.WorldEditScreen());
                press.accept("Cofnij");
            }
            case 125 -> mc.gui.setScreen(null);
            case 150 -> {
                shot(mc, "galtevik-we-3-undo");
                GalteVikClient.LOGGER.info("[devshots] blok po cofnięciu: {}",
                        mc.level.getBlockState(p.offset(3, 1, 3)).getBlock());
            }
            case 160 -> mc.stop();
        }
    }

    private static void scoreboardTick(Minecraft mc, int t) {
        switch (t) {
            case 20 -> {
                dev.galtevik.client.admin.AdminActions.command("scoreboard objectives add sk dummy {\"text\":\"MÓJ SERWER\",\"color\":\"red\",\"bold\":true}");
                dev.galtevik.client.admin.AdminActions.command("scoreboard objectives setdisplay sidebar sk");
                // Each row holds a fake player name, a score and a display-name JSON. Scores run 6
                // down to 1, so the sidebar, which sorts by score descending, lists the rows in
                // array order.
                var lines = new String[][]{
                        {"a", "6", "{\"text\":\"Witaj, \",\"color\":\"gray\",\"extra\":[{\"text\":\"Tester\",\"color\":\"white\"}]}"},
                        {"b", "5", "{\"text\":\" \"}"},
                        {"c", "4", "{\"text\":\"Ranga: \",\"color\":\"gray\",\"extra\":[{\"text\":\"Admin\",\"color\":\"red\"}]}"},
                        {"d", "3", "{\"text\":\"Monety: \",\"color\":\"gray\",\"extra\":[{\"text\":\"1 250\",\"color\":\"gold\"}]}"},
                        {"e", "2", "{\"text\":\"Online: \",\"color\":\"gray\",\"extra\":[{\"text\":\"12\",\"color\":\"green\"}]}"},
                        {"f", "1", "{\"text\":\"serwer.example\",\"color\":\"yellow\"}"}};
                for (var l : lines) {
                    dev.galtevik.client.admin.AdminActions.command("scoreboard players set " + l[0] + " sk " + l[1]);
                    dev.galtevik.client.admin.AdminActions.command("scoreboard players display name " + l[0] + " sk " + l[2]);
                }
            }
            case 60 -> {
                shot(mc, "galtevik-sb-1-numbers");
                try { // tytuł okna do logu
                    // createTitle is private and is reached through reflection. Any failure is
                    // logged and the scenario goes on.
                    java.lang.reflect.Method m = Minecraft.class.getDeclaredMethod("createTitle");
                    m.setAccessible(true);
                    GalteVikClient.LOGGER.info("[devshots] tytuł okna: {}", m.invoke(mc));
                } catch (ReflectiveOperationException e) {
                    GalteVikClient.LOGGER.info("[devshots] tytuł okna: błąd {}", e.toString());
                }
            }
            // Hides the score numbers. The screenshot at 90 shows the result.
            case 65 -> dev.galtevik.client.admin.AdminActions.command("scoreboard objectives modify sk numberformat blank");
            case 90 -> shot(mc, "galtevik-sb-2-blank");
            // The vanilla HUD is captured with the module turned off. The value is set back at
            // 125, before the client stops.
            case 95 -> dev.galtevik.client.GalteVikClient.config().modernHud = false;
            case 120 -> shot(mc, "galtevik-sb-3-vanilla");
            case 125 -> {
                dev.galtevik.client.GalteVikClient.config().modernHud = true;
                mc.stop();
            }
        }
    }

    private static void minimapTick(Minecraft mc, int t) {
        switch (t) {
            case 5 -> { // moduł minimapy ON, archipelag do pokazania
                dev.galtevik.client.hud.HudManager.MODULES.stream()
                        .filter(m -> m.id.equals("minimap")).forEach(m -> m.setEnabled(true));
                dev.galtevik.client.admin.AdminActions.command("time set day");
                // Water 17×3×13 blocks just below the player: x 6..22, y −3..−1, z −14..−2.
                dev.galtevik.client.admin.AdminActions.command("fill ~6 ~-3 ~-14 ~22 ~-1 ~-2 water");
                // Each pass fills a solid block i+1 high that shrinks by 2 on every side. For i=0
                // that is x −22..−6, z 4..20, height 1, and for i=5 it is x −16..−12, z 10..14,
                // height 6. Nested together they form a stepped hill.
                for (int i = 0; i < 6; i++) // schodkowe wyspy z kamienia
                    dev.galtevik.client.admin.AdminActions.command("fill ~" + (-22 + i * 2)
                            + " ~ ~" + (4 + i * 2) + " ~" + (-6 - i * 2) + " ~" + i + " ~" + (20 - i * 2) + " stone");
                dev.galtevik.client.admin.AdminActions.command("fill ~8 ~ ~8 ~14 ~ ~14 red_concrete");
                dev.galtevik.client.admin.AdminActions.command("fill ~16 ~ ~8 ~22 ~1 ~14 oak_leaves");
                // zaspy śniegu
                dev.galtevik.client.admin.AdminActions.command("fill ~-4 ~ ~-20 ~4 ~3 ~-16 snow_block");
                mc.player.setYRot(-30f); mc.player.setXRot(20f);
            }
            case 120 -> {
                shot(mc, "galtevik-minimap-1-zoom1");
                GalteVikClient.LOGGER.info("[devshots] minimapa gotowa: {}, środek {} {}",
                        dev.galtevik.client.build.Minimap.ready(), dev.galtevik.client.build.Minimap.centerX(), dev.galtevik.client.build.Minimap.centerZ());
                dev.galtevik.client.build.Minimap.cycleZoom(); // 1× → 2×
            }
            case 160 -> { shot(mc, "galtevik-minimap-2-zoom2"); dev.galtevik.client.build.Minimap.cycleZoom(); } // → 4×
            case 200 -> {
                shot(mc, "galtevik-minimap-3-zoom4");
                dev.galtevik.client.build.Minimap.cycleZoom();
                // Sets yaw 135 and pitch 20 without moving the player, so the rotated minimap can
                // be captured.
                dev.galtevik.client.admin.AdminActions.command("tp @s ~ ~ ~ 135 20"); // obrót widoku
            }
            case 240 -> shot(mc, "galtevik-minimap-4-turned");
            case 245 -> mc.gui.setScreen(new dev.galtevik.client.screen.HudEditorScreen(null));
            case 265 -> shot(mc, "galtevik-minimap-5-editor");
            case 270 -> mc.stop();
        }
    }

    private static void worldmapTick(Minecraft mc, int t) {
        var p = mc.player.blockPosition();
        switch (t) {
            case 5 -> {
                dev.galtevik.client.hud.HudManager.MODULES.stream()
                        .filter(m -> m.id.equals("minimap")).forEach(m -> m.setEnabled(true));
                dev.galtevik.client.admin.AdminActions.command("time set day");
                dev.galtevik.client.admin.AdminActions.command("fill ~6 ~-3 ~-14 ~22 ~-1 ~-2 water");
                for (int i = 0; i < 6; i++) // schodkowe wyspy z kamienia
                    dev.galtevik.client.admin.AdminActions.command("fill ~" + (-22 + i * 2)
                            + " ~ ~" + (4 + i * 2) + " ~" + (-6 - i * 2) + " ~" + i + " ~" + (20 - i * 2) + " stone");
                dev.galtevik.client.admin.AdminActions.command("fill ~8 ~ ~8 ~14 ~ ~14 red_concrete");
                dev.galtevik.client.admin.AdminActions.command("fill ~-4 ~ ~-20 ~4 ~3 ~-16 snow_block");
                mc.player.setYRot(-150f); mc.player.setXRot(5f);
            }
            case 30 -> { // punkty do mapy: baza blisko, kopalnia daleko
                // Clears every waypoint in place, so only the two added below are logged and
                // saved.
                dev.galtevik.client.build.WorldMapData.waypoints().removeIf(w -> true); // czysty stan
                dev.galtevik.client.build.WorldMapData.add("Baza", p.getX() - 6, p.getY(), p.getZ() - 12);
                dev.galtevik.client.build.WorldMapData.add("Kopalnia", p.getX() + 300, p.getY(), p.getZ() - 200);
            }
            case 120 -> {
                var map = new dev.galtevik.client.screen.WorldMapScreen();
                mc.gui.setScreen(map);
                map.view(p.getX(), p.getZ(), 2f);
            }
            case 140 -> shot(mc, "galtevik-worldmap-1-zoom2");
            case 145 -> {
                // The instanceof check skips the re-view if the map screen has been closed
                // meanwhile.
                if (mc.gui.screen() instanceof dev.galtevik.client.screen.WorldMapScreen map) {
                    map.view(p.getX() + 60, p.getZ() - 40, 0.5f);
                }
            }
            case 165 -> shot(mc, "galtevik-worldmap-2-zoom05");
            case 170 -> mc.gui.setScreen(null);
            case 190 -> shot(mc, "galtevik-worldmap-3-world");
            case 195 -> { // śmierć gracza
                // The list logged at 215 marks entries that have the death flag.
                dev.galtevik.client.admin.AdminActions.command("kill @s");
            }
            case 215 -> {
                GalteVikClient.LOGGER.info("[devshots] punkty: {}",
                        dev.galtevik.client.build.WorldMapData.waypoints().stream()
                                .map(w -> w.name + "@" + w.x + "," + w.y + "," + w.z + (w.death ? "(śmierć)" : "")).toList());
                dev.galtevik.client.build.WorldMapData.saveAll();
            }
            case 220 -> mc.stop();
        }
    }

    private static void zonesTick(Minecraft mc, int t) {
        var p = mc.player.blockPosition();
        switch (t) {
            case 5 -> {
                // Removal goes over a copy, so deleting entries does not change the collection
                // being iterated.
                new java.util.ArrayList<>(dev.galtevik.client.build.WorldMapData.here())
                        .forEach(dev.galtevik.client.build.WorldMapData::remove); // czysty stan
                dev.galtevik.client.hud.HudManager.MODULES.stream()
                        .filter(m -> m.id.equals("minimap")).forEach(m -> m.setEnabled(true));
                dev.galtevik.client.admin.AdminActions.command("time set day");
                mc.player.setYRot(-150f); mc.player.setXRot(35f);
            }
            case 20 -> mc.gui.setScreen(new dev.galtevik.client.screen.WorldMapScreen());
            case 30 -> {
                if (mc.gui.screen() instanceof dev.galtevik.client.screen.WorldMapScreen map) {
                    map.view(p.getX(), p.getZ(), 4f);
                    // The zone is drawn in screen coordinates, around the left quarter of the
                    // width and the vertical middle: 60 wide and 55 tall.
                    map.drawZoneForTest(map.width / 4.0 - 40, map.height / 2.0 - 30,
                            map.width / 4.0 + 20, map.height / 2.0 + 25);
                }
            }
            case 45 -> shot(mc, "galtevik-zones-1-map");
            case 50 -> {
                mc.gui.setScreen(null);
                // wpis strefy na czacie przez /tellraw
                dev.galtevik.client.admin.AdminActions.command("tellraw @s \"[Strefa] Arena eventu: "
                        + (p.getX() + 3) + " " + (p.getZ() - 12) + " " + (p.getX() + 14) + " " + (p.getZ() - 4)
                        + " (overworld)\"");
            }
            case 70 -> {
                // tag strefy podany bezpośrednio do WaypointShare
                var tag = new net.minecraft.nbt.CompoundTag();
                tag.putString("name", "Arena eventu");
                tag.putInt("x", p.getX() + 3); tag.putInt("z", p.getZ() - 12);
                tag.putInt("x2", p.getX() + 14); tag.putInt("z2", p.getZ() - 4);
                tag.putString("dim", "overworld");
                dev.galtevik.client.build.WaypointShare.accept(tag);
                GalteVikClient.LOGGER.info("[devshots] strefy: {}",
                        dev.galtevik.client.build.WorldMapData.here().stream()
                                .map(w -> w.name + (w.zone() ? " " + w.x + "," + w.z + "-" + w.x2 + "," + w.z2 : " punkt")).toList());
            }
            case 100 -> shot(mc, "galtevik-zones-2-world");
            case 110 -> {
                new java.util.ArrayList<>(dev.galtevik.client.build.WorldMapData.here())
                        .forEach(dev.galtevik.client.build.WorldMapData::remove);
                mc.stop();
            }
        }
    }

    private static void mapshareTick(Minecraft mc, int t) {
        switch (t) {
            case 10 -> { // wpis punktu na czacie
                dev.galtevik.client.admin.AdminActions.command("tellraw @s \"[Punkt] Baza testowa: 120 70 -35 (overworld)\"");
            }
            case 30 -> {
                // kliknięcie wpisu przez obsługę ClickEvent ekranu
                var tag = new net.minecraft.nbt.CompoundTag();
                tag.putString("name", "Baza testowa");
                tag.putInt("x", 120); tag.putInt("y", 70); tag.putInt("z", -35);
                tag.putString("dim", "overworld");
                var screen = new net.minecraft.client.gui.screens.ChatScreen("", false);
                try {
                    // The static, non-public click handler is invoked directly with a Custom click
                    // event that carries the point tag. This does what clicking the chat entry
                    // from 243 would do, without any mouse input.
                    var m = net.minecraft.client.gui.screens.Screen.class
                            .getDeclaredMethod("defaultHandleGameClickEvent", net.minecraft.network.chat.ClickEvent.class,
                                    net.minecraft.client.Minecraft.class, net.minecraft.client.gui.screens.Screen.class);
                    m.setAccessible(true);
                    m.invoke(null, new net.minecraft.network.chat.ClickEvent.Custom(
                            dev.galtevik.client.build.WaypointShare.CLICK, java.util.Optional.of(tag)), mc, screen);
                } catch (ReflectiveOperationException e) { GalteVikClient.LOGGER.warn("[devshots] klik", e); }
                // Opens chat so that the screenshot at 45 shows the entry.
                mc.gui.openChatScreen(net.minecraft.client.gui.components.ChatComponent.ChatMethod.MESSAGE);
            }
            case 45 -> shot(mc, "galtevik-mapshare-1-chat");
            case 50 -> {
                GalteVikClient.LOGGER.info("[devshots] punkty po kliknięciu: {}",
                        dev.galtevik.client.build.WorldMapData.here().stream()
                                .map(w -> w.name + "@" + w.x + "," + w.z).toList());
                // mapa → Ctrl+LPM
                var map = new dev.galtevik.client.screen.WorldMapScreen();
                mc.gui.setScreen(map);
            }
            case 60 -> {
                if (mc.gui.screen() instanceof dev.galtevik.client.screen.WorldMapScreen map) {
                    map.view(mc.player.getX(), mc.player.getZ(), 2f);
                    // Clicks button 0 at a point in the map's left quarter. The waypoint list
                    // logged at 75, compared with the one at 50, shows whether the click added an
                    // entry.
                    map.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(map.width / 4.0 + 30,
                            map.height / 2.0 + 20, new net.minecraft.client.input.MouseButtonInfo(0, 64)), false);
                }
            }
            case 75 -> {
                GalteVikClient.LOGGER.info("[devshots] punkty po Ctrl+LPM: {}",
                        dev.galtevik.client.build.WorldMapData.here().stream()
                                .map(w -> w.name + "@" + w.x + "," + w.z).toList());
                shot(mc, "galtevik-mapshare-2-map");
            }
            case 85 -> {
                // Removes every local entry before stopping, so points from this run do not stay
                // for later runs.
                new java.util.ArrayList<>(dev.galtevik.client.build.WorldMapData.here())
                        .forEach(dev.galtevik.client.build.WorldMapData::remove);
                mc.stop();
            }
        }
    }

}
