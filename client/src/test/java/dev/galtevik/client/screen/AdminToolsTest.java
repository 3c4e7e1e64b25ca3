package dev.galtevik.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.admin.SpecialItems;
import dev.galtevik.client.build.PersonalWorld;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The admin screens: what each sends to the server (commands, GalteVik payloads, the command block's save) and what it shows. */
class AdminToolsTest {
    @TempDir static Path gameDir;
    static Host host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
        mc = host.mc();
    }

    /** A fresh connection to a server whose GalteVik plugin sent this welcome ("" = no plugin). */
    static void server(String welcome) {
        host.exec("join 127.0.0.1");
        host.exec("register galtevik:main");
        if (!welcome.isEmpty()) host.exec("payload galtevik:main " + welcome);
    }

    /** "X Y" just inside each place where the open screen drew the text, in drawing order. */
    static List<String> at(String text) {
        return host.exec("render").lines().filter(l -> l.startsWith("text ") && l.endsWith(" " + text)).map(l -> l.split(" ")[1].split(","))
            .map(p -> (Integer.parseInt(p[0]) + 2) + " " + (Integer.parseInt(p[1]) + 2)).toList();
    }

    /** Clicks the last place the text was drawn; returns what was printed. */
    static String click(String text) {
        List<String> places = at(text);
        assertFalse(places.isEmpty(), "no " + text);
        return host.exec("click " + places.getLast());
    }

    /** The first cell of the give screen's grid (on the Special tab, the first card). */
    static final String FIRST = "167 93";

    /** A grid item gives itself with the chosen count; a special item gives its own text, too long for chat, so through the plugin. */
    @Test
    void giveSendsTheChosenItem() {
        server("{\"t\":\"welcome\",\"perms\":{}}");
        host.exec("open GiveItemScreen null");
        click("\u00d716");
        assertTrue(host.exec("click " + FIRST).contains("send command give @s minecraft:barrier 16"));
        click("Specjalne");
        String sent = host.exec("click " + FIRST).lines().filter(l -> l.startsWith("send payload galtevik:main ")).findFirst().orElseThrow();
        assertEquals("give @s " + SpecialItems.ITEMS.getFirst() + " 16", JsonParser.parseString(sent.substring(27)).getAsJsonObject().get("cmd").getAsString());
    }

    /** Shift + right click on a stand opens the editor only with the plugin's grant; each edit goes to the plugin; walking away closes it. */
    @Test
    void armorStandEditorSendsEachEdit() {
        server("{\"t\":\"welcome\",\"perms\":{}}");
        host.exec("entity armor_stand stand 2 64 2");
        assertTrue(host.exec("use stand").contains("use stand -> PASS"));
        server("{\"t\":\"welcome\",\"perms\":{\"admin\":{\"armorstand\":true}}}");
        host.exec("pos 0 64 0");
        host.exec("entity armor_stand stand 2 64 2");
        assertTrue(host.exec("use stand").contains("screen -> ArmorStandScreen"));
        Entity stand = null;
        for (Entity e : mc.level.entitiesForRendering()) if (e instanceof ArmorStand) stand = e;
        String id = "{\"t\":\"armorstand\",\"id\":\"" + stand.getUUID() + "\",";
        click("Macha");
        assertTrue(host.exec("tick").contains(id + "\"op\":\"pose\",\"parts\":{\"head\":[0.0,0.0,0.0],\"body\":[0.0,0.0,0.0],"
            + "\"left_arm\":[-10.0,0.0,-10.0],\"right_arm\":[-150.0,0.0,30.0],\"left_leg\":[-1.0,0.0,-1.0],\"right_leg\":[1.0,0.0,1.0]}}"));
        assertTrue(host.exec("tick").isEmpty());
        assertTrue(click("R\u0119ce: nie").contains(id + "\"op\":\"flag\",\"flag\":\"arms\",\"value\":true}"));
        assertTrue(click("X +").contains(id + "\"op\":\"move\",\"dx\":0.1,\"dy\":0.0,\"dz\":0.0}"));
        host.exec("pos 20 64 0");
        assertTrue(host.exec("tick").contains("screen -> none"));
    }

    /** The command block editor: quick inserts and templates fill the command, Test sends it as you, Done saves the block. */
    @Test
    void commandBlockEditorTestsAndSaves() {
        host.exec("join");
        host.exec("block 4 64 5 minecraft:command_block");
        host.exec("open CommandBlockScreen 4 64 5");
        host.exec("type tp @p");
        click("Ten blok");
        assertTrue(click("Testuj (jako ja)").contains("send command tp @p 4 64 5"));
        click("Szablony \u25be");
        click("Licznik +1");
        click("\u0141a\u0144cuch");
        String out = click("Gotowe");
        assertTrue(out.contains("send command block 4 64 5 SEQUENCE auto: scoreboard players add @p licznik 1"), out);
        assertTrue(out.contains("screen -> none"));
    }

    /** The minecart's editor saves through the game's Done: its command and the output tracking switched off. */
    @Test
    void minecartEditorSavesItsCommand() {
        host.exec("join");
        host.exec("entity command_block_minecart cart 1 64 1");
        host.exec("open MinecartCommandScreen cart");
        host.exec("type say hi");
        click("\u25cf Zapisuje wynik");
        String out = click("Gotowe");
        assertTrue(out.contains("send command minecart 1 64 1 track_output false: say hi"), out);
    }

    /** The WorldEdit window shows the selection WorldEdit reported; its buttons send //commands and undo-all undoes what they did. */
    @Test
    void worldEditShowsTheSelectionAndSendsCommands() {
        server("");
        host.exec("register worldedit:cui");
        for (String m : new String[] {"s|cuboid", "p|0|0|64|0", "p|1|9|68|2|150"}) host.exec("payload worldedit:cui " + m);
        host.exec("open WorldEditScreen");
        assertFalse(at("zaznaczenie 10\u00d75\u00d73 \u00b7 150 blok\u00f3w").isEmpty());
        click("stone");
        host.exec("key end");
        for (int i = 0; i < 5; i++) host.exec("key backspace");
        host.exec("type Glass Pane");
        assertTrue(click("Wype\u0142nij zaznaczenie").contains("send command /set glass_pane"));
        assertTrue(click("Zamie\u0144 na blok").contains("send command /replace glass_pane"));
        assertTrue(click("Odznacz").contains("send command /sel"));
        click("Cofnij wszystko (2)");
        assertTrue(click("Na pewno? Cofnij 2 zmian").contains("send command /undo 2"));
        assertFalse(at("Cofnij wszystko (brak zmian)").isEmpty());
    }

    /** Your own sky changes only your clock; the server side sends /time; pausing flips to resuming; leaving drops your own time. */
    @Test
    void timeWeatherSetsYourClockOrTheServers() {
        server("");
        host.exec("open TimeWeatherScreen null");
        host.exec("click " + at("Po\u0142udnie").getFirst());
        assertEquals(54_000, PersonalWorld.clockTicks(50_000));
        assertTrue(click("Po\u0142udnie").contains("send command time set noon"));
        assertTrue(click("Zatrzymaj czas serwera").contains("send command minecraft:time pause"));
        assertTrue(click("Wzn\u00f3w czas serwera").contains("send command minecraft:time resume"));
        boolean bright = GalteVikClient.config().fullbright;
        click("Pe\u0142na jasno\u015b\u0107");
        assertEquals(!bright, GalteVikClient.config().fullbright);
        GalteVikClient.config().fullbright = bright;
        host.exec("leave");
        assertEquals(-1, PersonalWorld.time());
    }
}
