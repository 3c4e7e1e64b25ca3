/*
 * Checks each HUD module by the text it draws in the host's render output. Each test changes
 * world, inventory, effects or server state through host commands and channel payloads, then looks
 * for exact text items in one frame. The helpers join a server with the plugin's channel, send a
 * welcome carrying chosen permissions and collect a frame's texts without their positions.
 * Modules, trackers and the camera are shared across tests, so each test first joins a world and
 * switches on the modules it needs.
 */
package dev.galtevik.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.build.PlayerCamera;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each HUD module as the game draws it (the host's render), fed by world state, the plugin and WorldEdit. */
class HudModulesTest {
    /**
     * The plugin's channel and the WorldEdit CUI channel; payloads are sent and checked on these
     * names.
     */
    static final String CH = "galtevik:main", WE = "worldedit:cui";
    /** The UUID the host gives "entity player Bob" (offline mode). */
    static final UUID BOB = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8));
    @TempDir static Path gameDir;
    static Host host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
        mc = host.mc();
    }

    static HudModule module(String id) {
        return HudManager.MODULES.stream().filter(m -> m.id.equals(id)).findFirst().orElseThrow();
    }

    /** The texts of one frame, without their positions. */
    static List<String> hud() {
        // "text " is 5 characters long, so the next space after index 5 ends the X,Y field and
        // everything after it is the drawn text.
        return host.exec("render").lines().filter(l -> l.startsWith("text ")).map(l -> l.substring(l.indexOf(' ', 5) + 1)).toList();
    }

    static void shows(List<String> hud, String... texts) {
        // Matching is on whole text items, not substrings, so "0 CPS" will not match inside "10
        // CPS".
        for (String t : texts) assertTrue(hud.contains(t), "no " + t + " in " + hud);
    }

    static void plugin(String perms) {
        host.exec("join 127.0.0.1");
        host.exec("register " + CH);
        // perms is pasted in as raw JSON. A caller can close the object and add more welcome
        // fields after it, as the reports test does.
        host.exec("payload " + CH + " {\"t\":\"welcome\",\"v\":\"2.1\",\"perms\":" + perms + "}");
    }

    @Test
    void tpsFromEachSource() {
        plugin("{\"tps\":true}");
        // Until stats arrive the value shows an ellipsis.
        shows(hud(), "\u2026", "TPS");
        host.exec("payload " + CH + " {\"t\":\"stats\",\"tps\":18.25,\"mspt\":31.5}");
        // 18.25 is shown to one decimal as 18.3, and the plugin's mspt is shown as given.
        shows(hud(), "18.3", "TPS  \u00b7  31.5 ms");
        host.exec("join");
        mc.singleplayerServer.averageTickTimeNanos = 80_000_000L;
        // In singleplayer the values come from the integrated server: 80,000,000 ns is 80.0 ms,
        // and 1000 / 80 gives 12.5 TPS.
        shows(hud(), "12.5", "TPS  \u00b7  80.0 ms");
    }

    /** In a world every 20th tick adds the TPS (the plugin's, held to 0..20) to the history the lag screen draws. */
    @Test
    void tpsHistorySampledEveryTwentyTicks() {
        plugin("{\"tps\":true}");
        host.exec("payload " + CH + " {\"t\":\"stats\",\"tps\":25,\"mspt\":4}");
        int before = TpsTracker.history().length;
        // One sample per 20 ticks, so 40 ticks add exactly two.
        host.exec("tick 40");
        double[] history = TpsTracker.history();
        assertEquals(before + 2, history.length);
        // The plugin reported 25, and the sample is held down to 20.0.
        assertEquals(20.0, history[history.length - 1]);
    }

    @Test
    void pingFpsServerVersionClockAndSession() {
        module("clock").setEnabled(true);
        module("session").setEnabled(true);
        host.exec("join 127.0.0.1");
        host.exec("latency Player 137");
        host.exec("fps 144");
        List<String> hud = hud();
        shows(hud, "137", "ms", "144", "FPS", "127.0.0.1", "GalteVik 1.0.0", "czas sesji");
        // The clock shows HH:MM, and the session timer starts at 0:00 on a fresh join.
        assertTrue(hud.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")) && hud.contains("0:00"), hud.toString());
        host.exec("join");
        // With no server address the server module names singleplayer instead.
        shows(hud(), "Singleplayer");
    }

    /** X-ray and freecam (their keys, K and V, in singleplayer) and the open reports of staff on duty. */
    @Test
    void xrayFreecamAndReportsWhileActive() {
        host.exec("join");
        host.exec("key k");
        host.exec("key v");
        // A tick is needed after the keys before the toggles appear in the HUD.
        host.exec("tick");
        shows(hud(), "X-RAY", "FREECAM");
        host.exec("key k");
        host.exec("key v");
        host.exec("tick");
        List<String> hud = hud();
        assertFalse(hud.contains("X-RAY") || hud.contains("FREECAM"), hud.toString());
        // The perms string closes the admin object and adds the count of open reports to the
        // welcome itself.
        plugin("{\"admin\":{\"reports\":true}},\"reportsOpen\":3");
        shows(hud(), "3", "otwarte zg\u0142oszenia");
        // Going off duty hides the reports line even though the count is unchanged.
        host.exec("payload " + CH + " {\"t\":\"duty\",\"on\":false}");
        assertFalse(hud().contains("otwarte zg\u0142oszenia"));
    }

    @Test
    void coordsWithFacingAndOverworldInTheNether() {
        module("coords").setEnabled(true);
        host.exec("join");
        host.exec("pos 15.5 70 -35.2");
        mc.player.setYRot(180);
        // Coordinates are floored, so -35.2 becomes -36. A yaw of 180 gives the north label.
        shows(hud(), "15  70  -36", "P\u00f3\u0142noc");
        ClientLevel overworld = mc.level;
        // The level is swapped so the HUD sees the Nether and adds the Overworld position at 8
        // times the block coordinates: 15 becomes 120 and -36 becomes -288. The finally block puts
        // the real level back.
        mc.level = new ClientLevel(Level.NETHER);
        try {
            shows(hud(), "P\u00f3\u0142noc  \u00b7  OW 120 -288");
        } finally {
            mc.level = overworld;
        }
    }

    @Test
    void speedSmoothsTowardsTheMovementAndSettlesAtZero() {
        module("speed").setEnabled(true);
        host.exec("join");
        // The first tick records a starting position for the speed to be measured from.
        host.exec("tick");
        // A move of 0.28 blocks in one tick is 0.28 × 20 = 5.6 blocks per second.
        host.exec("pos 0.28 64 0");
        // The shown value eases toward the target a little each frame, so 30 renders let it
        // settle.
        for (int i = 0; i < 30; i++) host.exec("render");
        shows(hud(), "5.6", "bl/s");
        // A tick with no movement sets the target to zero, and the value settles at 0.0.
        host.exec("tick");
        for (int i = 0; i < 30; i++) host.exec("render");
        shows(hud(), "0.0");
    }

    @Test
    void armorListsWornDurabilityAndHidesWithoutGear() {
        module("armor").setEnabled(true);
        host.exec("join");
        assertFalse(hud().contains("Pancerz"));
        // Slot 38 is the chest slot. Damage 200 on the chestplate's 240 leaves 40/240, about 17%,
        // which the header shows as the weakest piece.
        host.exec("item 38 minecraft:iron_chestplate 1 200");
        host.exec("item 0 minecraft:iron_sword");
        // A block in the head slot has no durability and adds no row; the sword's row appears as
        // 250/250.
        host.exec("item 39 minecraft:tnt");
        shows(hud(), "Pancerz", " \u00b7 Najs\u0142absza: 17%", "40/240", "250/250");
    }

    @Test
    void effectsShowNamesAndDurations() {
        module("effects").setEnabled(true);
        host.exec("join");
        host.exec("effect regeneration 165 1");
        host.exec("effect poison infinite");
        host.exec("effect hunger 3600");
        // Names and levels are the game's texts: amplifier 1 is level 2.
        shows(hud(), " \u00b7 Aktywne: 3", "Regeneration II", "2:45", "\u221e", "1:00:00");
    }

    @Test
    void suppliesCountTheHeldStackTotemsPearlsAndFreeSlots() {
        module("supplies").setEnabled(true);
        host.exec("join");
        mc.player.getInventory().setSelectedSlot(0);
        host.exec("item 0 minecraft:tnt 10");
        host.exec("item 20 minecraft:tnt 20");
        host.exec("item 9 minecraft:totem_of_undying");
        host.exec("item 10 minecraft:ender_pearl 16");
        host.exec("item 40 minecraft:ender_pearl 2");
        // The held item's total is 10 + 20 = 30, and pearls are 16 + 2 = 18 with the offhand slot
        // 40 counted. Four of the 36 main slots are filled, which leaves 32 free.
        shows(hud(), " \u00b7 Wolne sloty: 32", "30", "1", "18");
    }

    @Test
    void chunkOfANegativePosition() {
        host.exec("join");
        host.exec("pos -1 64 -20");
        // Chunks are floored: x -1 is in chunk -1 and z -20 is in chunk -2, and both are in region
        // -1,-1. Inside the chunk the position is -1 + 16 = 15 and -20 + 32 = 12.
        shows(hud(), "Chunk -1, -2", "r.-1.-1", "15  64  12", "4");
    }

    @Test
    void targetCardsForABlockAndAnEntity() {
        host.exec("join");
        host.exec("block 2 64 0 minecraft:piston");
        host.exec("aim block 2 64 0");
        // The block card lists each state property with its value, then the redstone power out of
        // 15.
        shows(hud(), " \u00b7 minecraft:piston", "BLOK", "2  64  0", "facing", "north", "extended", "false", "0 / 15");
        host.exec("entity armor_stand stand 3 64 3");
        host.exec("aim entity stand");
        shows(hud(), " \u00b7 minecraft:armor_stand", "BYT", "20.0 / 20.0", "3  64  3");
        host.exec("aim none");
        // When nothing is aimed at, the entity card is gone.
        assertFalse(hud().contains("BYT"));
    }

    /** A player's card takes the plugin's player_info: rank (with the raw one when it differs), world, version, and the IP when sent. */
    @Test
    void targetCardOfAPlayerWithThePluginsInfo() {
        plugin("{\"playerinfo\":true}");
        host.exec("entity player Alex 3 64 3");
        host.exec("aim entity Alex");
        List<String> hud = hud();
        shows(hud, "Alex", "GRACZ", "brak uprawnie\u0144");
        // The player's UUID is read back from the card's 36-character line, so the payloads below
        // point at the same entity.
        String alex = hud.stream().filter(t -> t.matches("[0-9a-f-]{36}")).findFirst().orElseThrow();
        // Marking the player as staff in the users list changes the card's role label.
        host.exec("payload " + CH + " {\"t\":\"users\",\"users\":[{\"uuid\":\"" + alex + "\",\"staff\":true}]}");
        host.exec("payload " + CH + " {\"t\":\"player_info\",\"uuid\":\"" + alex + "\",\"name\":\"Alex\",\"rank\":\"mod\",\"display\":"
            + "{\"name\":\"Moderator\",\"color\":\"#55FF55\"},\"ip\":\"10.0.0.7\",\"world\":\"world_nether\",\"galtevik\":\"1.2\",\"playtimeTicks\":180000}");
        // 180,000 ticks / 20 = 9,000 s, which is 2.5 h. The display rank is shown with the raw
        // rank in brackets because the two differ.
        shows(hud(), "ADMIN", "Moderator  (mod)", "world_nether", "2.5 h", "1.2", "10.0.0.7");
        host.exec("join");
        host.exec("entity player Alex 3 64 3");
        host.exec("aim entity Alex");
        // After joining a world without the plugin, the card shows the needs-plugin text instead
        // of player info.
        shows(hud(), "wymaga pluginu");
    }

    /** With CoreProtect rights the block card asks for the block's history and lists the first three changes. */
    @Test
    void targetBlockCardWithCoreProtectHistory() {
        plugin("{\"admin\":{\"coreprotect\":true}}");
        host.exec("block 4 64 4 minecraft:chest");
        host.exec("aim block 4 64 4");
        String out = host.exec("render");
        // Aiming at the block makes the render send a history request for its coordinates.
        assertTrue(out.contains("send payload " + CH + " {\"t\":\"co_block\",\"world\":\"\",\"x\":4,\"y\":64,\"z\":4}"), out);
        shows(hud(), "CoreProtect", "\u2026");
        host.exec("payload " + CH + " {\"t\":\"co_block\",\"x\":4,\"y\":64,\"z\":4,\"entries\":[{\"player\":\"Ola\",\"action\":0,\"ago\":59},"
            + "{\"player\":\"Ola\",\"action\":1,\"ago\":7200,\"rolledBack\":true},{\"player\":\"Jan\",\"action\":2,\"ago\":90000},{\"player\":\"Ewa\",\"ago\":1}]}");
        List<String> hud = hud();
        // Actions 0, 1 and 2 each get their own verb. 7,200 s is shown as 2 h and 90,000 s as 1 d,
        // and a rolled-back change gets the ↺ mark.
        shows(hud, "Zniszczy\u0142", "Ola \u00b7 59 s temu", "Postawi\u0142", "Ola \u00b7 2 h temu \u21ba", "U\u017cy\u0142", "Jan \u00b7 1 d temu");
        // Only the first three entries are listed, so the fourth is dropped.
        assertFalse(hud.toString().contains("Ewa"), hud.toString());
        host.exec("payload " + CH + " {\"t\":\"co_block\",\"x\":4,\"y\":64,\"z\":4,\"entries\":[]}");
        shows(hud(), "brak zmian");
    }

    @Test
    void worldEditSelectionFromCuiMessages() {
        // Leaving first means the join below goes through the full handshake, which sends the CUI
        // version.
        if (mc.level != null) host.exec("leave");
        host.exec("register " + WE);
        assertTrue(host.exec("join 127.0.0.1").contains("send payload " + WE + " v|4"));
        assertFalse(hud().contains("WorldEdit"));
        host.exec("payload " + WE + " s|cuboid");
        host.exec("payload " + WE + " p|0|0|64|0");
        // A point whose area field is not a number is not applied; the same point with a valid
        // area follows it.
        host.exec("payload " + WE + " p|1|9|70|x");
        host.exec("payload " + WE + " p|1|9|70|9");
        // Sizes count whole blocks: 9 - 0 + 1 = 10 and 70 - 64 + 1 = 7, giving a volume of 10 × 7
        // × 10 = 700. The centre is the middle of the block span, (0 + 10) / 2 = 5 and (64 + 71) /
        // 2 = 67.5.
        shows(hud(), "WorldEdit", " \u00b7 cuboid", "10\u00d77\u00d710", "0  64  0", "9  70  9", "5  67.5  5", "700");
        host.exec("payload " + WE + " s|polygon2d");
        host.exec("payload " + WE + " p2|0|0|0|1234567");
        host.exec("payload " + WE + " p2|1|5|5");
        host.exec("payload " + WE + " p2|3|9|9");
        List<String> hud = hud();
        // The area is shown with spaces between groups of thousands.
        shows(hud, " \u00b7 polygon2d", "Punkty", "2", "1 234 567");
        // Changing the shape clears the cuboid's points.
        assertFalse(hud.contains("0  64  0"));
        host.exec("join 127.0.0.1");
        // Joining again clears the selection, so the module hides.
        assertFalse(hud().contains("WorldEdit"));
    }

    @Test
    void regionWithTheHighestPriorityWhereYouStand() {
        plugin("{\"regions\":true}");
        String region = "{\"id\":\"%s\",\"type\":\"cuboid\",\"priority\":%d,\"inside\":%b,\"min\":[0,0,0],\"max\":[9,9,9]%s}";
        // spawn and city both contain the player, while far has the highest priority but does not.
        host.exec("payload " + CH + " {\"t\":\"regions\",\"regions\":[" + String.format(region, "spawn", 10, true,
            ",\"owners\":[\"Admin\",\"Ola\"],\"members\":3,\"parent\":\"world\",\"flags\":{\"pvp\":\"DENY\",\"build\":\"ALLOW\",\"greeting\":"
            + "\"Witaj na spawnie serwera GalteVik!\",\"f4\":\"a\",\"f5\":\"b\",\"f6\":\"c\"}") + "," + String.format(region, "city", 5, true, "")
            + "," + String.format(region, "far", 50, false, "") + "]}");
        List<String> hud = hud();
        // The region with the higher priority where the player stands is shown, spawn with 10 over
        // city with 5. The greeting is cut with an ellipsis, and city is counted under the other
        // regions.
        shows(hud, "spawn", "prio 10", "Admin, Ola", "3", "world", "DENY", "ALLOW", "Witaj na spawnie serwer\u2026", "f5", "Inne regiony", "1");
        // Flags stop after five entries, so f6 is dropped; far never shows because the player is
        // not inside it.
        assertFalse(hud.contains("f6") || hud.contains("far"), hud.toString());
        host.exec("payload " + CH + " {\"t\":\"regions\",\"regions\":[" + String.format(region, "far", 50, false, "") + "]}");
        // Once no region contains the player, the module shows nothing.
        assertFalse(hud().contains("far"));
    }

    @Test
    void galteVikUsersStaffFirstWithRanksAndOverflow() {
        host.exec("join 127.0.0.1");
        // Without the plugin's welcome the user list stays hidden.
        assertFalse(hud().contains("Gracze GalteVik"));
        host.exec("register " + CH);
        host.exec("payload " + CH + " {\"t\":\"welcome\",\"v\":\"2.1\"}");
        StringBuilder users = new StringBuilder("{\"uuid\":\"" + BOB + "\",\"staff\":true}");
        // Adds seven more users with numbered UUIDs, the first carrying a coloured rank, for eight
        // in total.
        for (int i = 1; i <= 7; i++) users.append(",{\"uuid\":\"00000000-0000-0000-0000-00000000000").append(i).append("\"")
            .append(i == 1 ? ",\"rank\":{\"name\":\"VIP\",\"color\":\"#FF8800\"}" : "").append("}");
        host.exec("entity player Bob 5 64 5");
        host.exec("payload " + CH + " {\"t\":\"users\",\"users\":[" + users + "]}");
        List<String> hud = hud();
        // Bob (staff, named from the tab list) first, then by UUID: six rows and "+2" for the rest; the chip counts all eight.
        shows(hud, "Gracze GalteVik", " \u00b7 GalteVik 2.1", "8", "Bob", "ADMIN", "VIP", "\u2026", "+2");
        assertTrue(hud.indexOf("Bob") < hud.indexOf("VIP"), hud.toString());
    }

    @Test
    void keystrokesCountClicksPerSecond() {
        module("keystrokes").setEnabled(true);
        host.exec("join");
        shows(hud(), "W", "A", "S", "D", "LMB", "RMB", "0 CPS");
        for (int i = 0; i < 3; i++) host.exec("click 240 135");
        // The three clicks count only for their own button; the other button stays at 0 CPS.
        shows(hud(), "3 CPS", "0 CPS");
        // A press held over two frames counts once.
        mc.mouseHandler.onButton(mc.getWindow().handle(), new MouseButtonInfo(1, 0), 1);
        // A frame is drawn while the button is still held, so a count based on the held state
        // would count the press twice.
        host.exec("render");
        mc.mouseHandler.onButton(mc.getWindow().handle(), new MouseButtonInfo(1, 0), 0);
        // The press held across the frame raised the count by exactly one, from 3 to 4.
        shows(hud(), "4 CPS", "0 CPS");
    }

    @Test
    void minimapShowsPositionAndZoom() {
        host.exec("join");
        host.exec("pos 12.5 70 -40.5");
        // The minimap's position is floored the same way as the coordinates module, so -40.5 shows
        // as -41.
        shows(hud(), "12  70  -41");
        // The zoom label is the text ending in ×; it is kept to compare after the key press.
        String before = hud().stream().filter(t -> t.endsWith("\u00d7")).findFirst().orElseThrow();
        host.exec("key z");
        // The zoom key takes effect on the tick, not on the press itself.
        host.exec("tick");
        assertFalse(hud().contains(before), "zoom stayed " + before);
    }

    @Test
    void playerCameraWaitsForItsTarget() {
        plugin("{\"admin\":{\"spectate\":true}}");
        PlayerCamera.watch(BOB, "Bob");
        // The watched player has no entity loaded yet, so the camera reports that the player is
        // too far away.
        shows(hud(), "Kamera", " \u00b7 Bob", "Gracz jest za daleko");
        host.exec("entity player Bob 5 64 5");
        // Once the entity exists, the camera waits for its first frame.
        shows(hud(), "Czekam na obraz\u2026");
        host.exec("leave");
        host.exec("join 127.0.0.1");
        // Leaving and joining again drops the watched player.
        assertFalse(hud().contains("Kamera"));
    }

    @Test
    void pistonStatusPushCountBlockerAndPower() {
        host.exec("join");
        host.exec("block 2 64 0 minecraft:piston");
        host.exec("aim block 2 64 0");
        // The facing comes from the block state. Nothing is in front, so 0 of the 12-block push
        // limit is used, and it is not powered.
        shows(hud(), " \u00b7 north \u00b7 wsuni\u0119ty", "Przesunie", "0 / 12", "nie");
        // Thirteen logs from z -1 to -13 are one more than the limit, so the push fails and the
        // count stops at 12 / 12.
        for (int z = -1; z >= -13; z--) host.exec("block 2 64 " + z + " minecraft:oak_log");
        shows(hud(), "Za du\u017co blok\u00f3w", "12 / 12");
        // The barrier at z -3 blocks the push before the limit is reached.
        host.exec("block 2 64 -3 minecraft:barrier");
        // A redstone block diagonally above the piston, not next to it, is reported as
        // quasi-connectivity power.
        host.exec("block 3 65 0 minecraft:redstone_block");
        shows(hud(), "Zablokowany: block.minecraft.barrier", "Quasi");
        // A redstone block right beside the piston powers it directly.
        host.exec("block 1 64 0 minecraft:redstone_block");
        shows(hud(), "tak");
        // Aimed at the arm of an extended plain piston facing east: its base, which pulls nothing.
        mc.level.setBlock(new BlockPos(5, 64, 5), Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST)
            .setValue(PistonBaseBlock.EXTENDED, true));
        mc.level.setBlock(new BlockPos(6, 64, 5), Blocks.PISTON_HEAD.defaultBlockState()
            .setValue(net.minecraft.world.level.block.piston.PistonHeadBlock.FACING, Direction.EAST));
        // Aiming at the head block still shows its base piston.
        host.exec("aim block 6 64 5");
        List<String> hud = hud();
        shows(hud, " \u00b7 east \u00b7 wysuni\u0119ty", "Wysuni\u0119ty");
        // A plain piston does not pull, so the card has no pull row for the retracting move.
        assertFalse(hud.contains("Pcha"), hud.toString());
    }

    @Test
    void redstoneSignalOfASourceAndNotOfOtherBlocks() {
        host.exec("join");
        host.exec("block 0 64 4 minecraft:redstone_block");
        host.exec("aim block 0 64 4");
        // A redstone block both receives and sends power, with a strength of 15.
        shows(hud(), "Odbiera", "Wysy\u0142a", "15", " \u00b7 Redstone");
        host.exec("block 0 64 6 minecraft:oak_log");
        host.exec("aim block 0 64 6");
        // A block that is not a redstone source gets no signal section.
        assertFalse(hud().contains("Odbiera"));
    }
}
