package dev.galtevik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.hud.HudManager;
import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every screen, key, HUD module and payload handler of the mod reached through the host's commands without an error. */
class SweepTest {
    /**
     * Static, so the class shares one game directory and one host.
     */
    @TempDir static File gameDir;
    static Host host;
    /**
     * An instance field, so each test starts with no errors collected, as JUnit makes a new
     * instance for every test method by default.
     */
    final StringBuilder errors = new StringBuilder();

    /**
     * The name-based UUID of "OfflinePlayer:" followed by the name.
     */
    static String uuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString(); }
    /** The opening of a JSON object (single quotes for double) with each of these keys true; the caller closes it. */
    static String on(String keys) { return Arrays.stream(keys.split(" ")).map(k -> "'" + k + "':true").collect(Collectors.joining(",", "{", "")); }

    /**
     * ALEX and GRIEF replace the placeholders of the same names in commands; RANK is the rank
     * object several payloads reuse.
     */
    static final String ALEX = uuid("Alex"), GRIEF = uuid("Griefer"), RANK = "{'name':'Admin','color':'#FF5555'}";
    /**
     * on() opens both perms and admin, and the "}}" after admin's keys closes them. For example,
     * on("a b") gives {'a':true,'b':true, so perms reads {'tps':true,…,'waypoints':true, then
     * ,'admin':{…, then the two braces.
     */
    static final String WELCOME = "{'t':'welcome','v':'1.0','tools':'EssentialsX','reportsOpen':2,'duty':true,'perms':" + on("tps playerinfo ip xray freecam staff regions regionsEdit cape waypoints")
        + ",'admin':" + on("panel kick ban mute warn vanish invsee tp reports ranks luckperms extras jail economy homes lag coreprotect spectate replay signs books armorstand console notes freeze")
        + "}},'self':{'rank':" + RANK + "},'reasons':[{'label':'Cheaty','type':'ban','duration':'7d','steps':'1d,7d,30d'}]}";
    /**
     * %d takes the report id. targetUuid stays the GRIEF placeholder until run() fills it in.
     */
    static final String REPORT = "{'id':%d,'reporter':'Alex','target':'Griefer','targetUuid':'GRIEF','targetOnline':true,'reason':'Griefing','world':'world','x':10,'y':64,'z':10,'createdAt':1700000000000,'status':'open','sameTarget':2}";
    /**
     * A server GUI with one component of each type. ServerGuiScreen is also opened with it, after
     * its quotes are turned into double quotes.
     */
    static final String GUI = "{'t':'gui_open','id':'shop','title':'Sklep','width':220,'components':[{'type':'header','text':'Bronie'},{'type':'text','text':'§aTekst'},{'type':'separator'},"
        + "{'type':'bar','value':0.5,'color':'#55FF55','text':'Postęp'},{'type':'item','item':'minecraft:diamond_sword','text':'Miecz'},{'type':'button','id':'buy','label':'Kup','style':'primary'},"
        + "{'type':'row','items':[{'id':'a','label':'A'},{'id':'b','label':'B','style':'ghost'}]},{'type':'input','id':'qty','placeholder':'Ilość','value':'1'}]}";
    /** One message of each type GalteVikServer (and the handlers it passes on to) takes. */
    static final List<String> PAYLOADS = List.of(WELCOME, "{'t':'stats','tps':19.8,'mspt':12.5}",
        "{'t':'console','restart':'Restart za 5 min','lines':[{'id':1,'text':'[INFO] Server started'}]}",
        "{'t':'users','users':[{'uuid':'ALEX','staff':true,'rank':" + RANK + ",'cape':'galtevik'},{'uuid':'GRIEF','staff':false}]}",
        "{'t':'player_info','uuid':'ALEX','name':'Alex','rank':'vip','prefix':'[VIP]','display':" + RANK + ",'ip':'127.0.0.1','world':'world','galtevik':'1.0.0','firstPlayed':1700000000000,'playtimeTicks':72000}",
        "{'t':'players','players':[{'uuid':'ALEX','name':'Alex','ping':30,'world':'world','gamemode':'survival','health':20,'galtevik':'1.0.0','warns':1,'playtimeTicks':72000,'rank':" + RANK + ",'ip':'127.0.0.1'},"
            + "{'uuid':'GRIEF','name':'Griefer','ping':90,'world':'world_nether','gamemode':'creative','galtevik':'','muted':true,'vanished':true,'frozen':true}]}",
        "{'t':'regions','regions':[{'id':'spawn','type':'cuboid','priority':10,'inside':true,'min':[-10,0,-10],'max':[10,100,10],'owners':['Admin'],'members':2,'flags':{'pvp':'deny'}},"
            + "{'id':'poly','type':'polygon','priority':0,'min':[20,0,20],'max':[40,100,40],'points':[[20,20],[40,20],[30,40]],'owners':[],'members':0,'flags':{},'parent':'spawn'}]}",
        "{'t':'region_info','id':'spawn','type':'cuboid','priority':10,'min':[-10,0,-10],'max':[10,100,10],'owners':['Admin'],'members':['Alex'],'flags':{'pvp':'deny'}}",
        "{'t':'duty','on':true,'list':['Admin','Mod']}",
        "{'t':'notes','target':'ALEX','list':[{'id':'n1','author':'Admin','text':'Spam','at':1700000000000,'server':'lobby'}]}",
        "{'t':'waypoints','list':[{'id':'w1','name':'Base','x':100,'y':64,'z':100,'color':16733525,'dim':'minecraft:overworld','author':'Admin'},"
            + "{'id':'w2','name':'Farm','x':0,'y':64,'z':0,'x2':20,'z2':20,'color':5635925,'dim':'minecraft:overworld','author':'Mod'}]}",
        "{'t':'reports','open':1,'reports':[" + REPORT.formatted(1) + "]}", "{'t':'report_new','open':2,'report':" + REPORT.formatted(2) + "}",
        "{'t':'action_result','ok':true,'message':'Gotowe'}",
        "{'t':'spectate','name':'Alex','gamemode':'survival','health':18,'maxHealth':20,'food':17,'armor':8,'level':12,'ping':40,'world':'world','x':10,'y':64,'z':-5,"
            + "'hotbar':[{'id':'minecraft:diamond_sword','count':1},null],'selected':0,'offhand':{'id':'minecraft:totem_of_undying','count':1}}",
        "{'t':'replay','target':'GRIEF','name':'Griefer','world':'world','length':200,'players':[{'uuid':'GRIEF','name':'Griefer','frames':[[0,1,10,64,10,0,0,0,20],[20,1,12,64,10,90,0,0,19]]}],"
            + "'events':[{'t':10,'type':'break','player':'Griefer','pos':[10,64,11],'block':'minecraft:chest'},{'t':15,'type':'chat','player':'Griefer','text':'lol'}]}",
        "{'t':'lp_groups','full':true,'ownWeight':100,'groups':[{'name':'default','display':'Gracz','weight':0,'manageable':true},{'name':'vip','weight':10,'prefix':'&a[VIP]','manageable':true}],"
            + "'tracks':[{'name':'ranks','groups':['default','vip']}]}",
        "{'t':'lp_user','uuid':'GRIEF','name':'Griefer','primary':'default','groups':[{'group':'vip','expiry':1900000000,'context':'server=lobby'}]}",
        "{'t':'lp_group','name':'vip','weight':10,'prefix':'&a[VIP]','parents':['default'],'permissions':[{'node':'essentials.fly','value':true,'expiry':0,'context':''}],'members':3,'memberNames':['Alex']}",
        "{'t':'tools_info','target':'GRIEF','nick':'&cGrief','jail':'jail1','fly':true,'balance':'$1,000','jails':['jail1'],'homes':[{'name':'home','world':'world','x':1,'y':64,'z':2}]}",
        "{'t':'lag','tps':19.5,'mspt':20.1,'worlds':[{'name':'world','chunks':400,'entities':800,'tiles':120,'players':3}],'types':[{'type':'minecraft:zombie','count':120}],"
            + "'chunks':[{'world':'world','cx':3,'cz':-2,'entities':300,'tiles':10,'hoppers':40,'top':'minecraft:item'}]}",
        "{'t':'co_block','x':10,'y':64,'z':11,'entries':[{'player':'Griefer','action':0,'block':'minecraft:chest','ago':120,'rolledBack':false}]}",
        "{'t':'hud','elements':[{'text':'§6Event','anchor':'top','y':4},{'text':'Postęp','anchor':'bottom_right','value':0.4,'color':'#FF55FF','width':100}]}",
        GUI, "{'t':'gui_close','id':'shop'}");
    /**
     * WorldEdit CUI lines in order. The first four are the cuboid selection, which is all the HUD
     * test sends; the payload test sends them all.
     */
    static final List<String> CUI = List.of("s|cuboid", "p|0|0|64|0|100", "p|1|9|70|9|1000", "mm|0|255", "s|polygon2d", "p2|0|0|0|4", "p2|1|10|0", "p2|2|10|10|121");

    /** The mod's screens as `open` takes them: the title ones with no world, then all in a world. */
    static final List<String> TITLE_SCREENS = List.of("GalteVikTitleScreen", "ModernTitleScreen", "LauncherRequiredScreen", "GalteVikMenuScreen", "ModernWorldsScreen",
        "ModernServersScreen", "ModernOptionsScreen", "KeybindsScreen", "HudEditorScreen", "CapesScreen", "SkinsScreen", "ScreenshotsScreen", "FriendsScreen",
        "ModernDisconnectedScreen null Utracono Wyrzucono Wróć");
    /**
     * Words after the first are arguments for open. The first word must be the class's simple
     * name, because the class scan compares against it.
     */
    static final List<String> WORLD_SCREENS = List.of("AdminActionsScreen", "ArmorStandScreen stand", "CapesScreen", "CommandBlockScreen 5 64 5", "ConsoleScreen", "FriendsScreen",
        "GalteVikMenuScreen", "GalteVikPauseScreen", "ModernPauseScreen", "GiveItemScreen", "HudEditorScreen", "InteractiveTabScreen", "KeybindsScreen", "LagScreen", "LuckPermsScreen",
        "MinecartCommandScreen cart", "ModernAdvancementsScreen", "ModernDisconnectedScreen null Utracono Wyrzucono Wróć", "ModernOptionsScreen", "ModernServersScreen",
        "ModernStatsScreen", "ModernWorldsScreen", "NotesScreen Alex Alex", "PlayerPanelScreen null", "PlayerPanelScreen Alex", "PlayerToolsScreen Griefer Griefer",
        "RanksScreen Griefer Griefer", "RegionEditorScreen", "ReportPlayerScreen null Griefer", "ReportsScreen", "RollbackScreen Griefer Griefer", "ScreenshotsScreen",
        "ServerGuiScreen " + GUI.replace('\'', '"'), "ShareToFriendScreen null Base 1 2 3 0 overworld false", "SkinsScreen", "TimeWeatherScreen", "WorldEditScreen", "WorldMapScreen");

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
    }

    @BeforeEach
    void noWorld() {
        // Leaves any world a previous test joined, then closes the screen.
        if (host.mc().level != null) run("leave");
        run("open none");
    }

    /** Runs commands; an "error:" (an exception from the mod, or a refused command) is kept with the command that printed it. */
    String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String c : commands) {
            // The placeholders are filled in before the host sees the command.
            String o = host.exec(c.replace("ALEX", ALEX).replace("GRIEF", GRIEF));
            // A refused command ("no receiver") counts as an error, the same as an exception.
            if (o.contains("error:") || o.contains("no receiver")) errors.append("> ").append(c).append('\n').append(o);
            out.append(o);
        }
        return out.toString();
    }

    /** A GalteVik server at 127.0.0.1 granting everything, with players, an armour stand, TNT, a command block (and minecart) and items. */
    void world() {
        // The channels are registered before the join and before the welcome payload that uses
        // them. Then the player is placed and the test objects are put near spawn.
        run("register galtevik:main", "register worldedit:cui", "join 127.0.0.1", "payload galtevik:main " + WELCOME.replace('\'', '"'), "pos 0.5 64 0.5",
            "entity player Alex 3 64 3", "entity player Griefer 10 64 10", "entity armor_stand stand 2 64 -2", "entity tnt boom 5 65 5", "entity command_block_minecart cart 7 64 7",
            "block 1 63 1 minecraft:piston", "block 4 63 4 minecraft:redstone_ore", "block 5 64 5 minecraft:command_block", "item 0 minecraft:diamond_sword",
            "item 1 minecraft:ender_pearl 16", "item 38 minecraft:iron_chestplate", "item 40 minecraft:totem_of_undying");
    }

    @Test
    void everyScreenOpensRendersTakesAClickAndCloses() throws Exception {
        // The lists hold every screen class of the mod.
        List<String> listed = new ArrayList<>();
        for (String s : TITLE_SCREENS) listed.add(s.split(" ")[0]);
        for (String s : WORLD_SCREENS) listed.add(s.split(" ")[0]);
        // Reads the screen package as a directory on the class path, so the classes must be there
        // unpacked.
        File dir = new File(getClass().getClassLoader().getResource("dev/galtevik/client/screen").toURI());
        for (String f : dir.list()) {
            Class<?> c = Class.forName("dev.galtevik.client.screen." + f.replace(".class", ""));
            // Nested classes, non-screens and abstract classes are skipped; any other screen class
            // that is not listed fails the test.
            if (!f.contains("$") && net.minecraft.client.gui.screens.Screen.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()))
                assertTrue(listed.contains(c.getSimpleName()), c.getSimpleName() + " missing from the sweep");
        }
        for (String s : TITLE_SCREENS) sweep(s);
        for (String s : WORLD_SCREENS) {
            // world() runs whenever no world is loaded: before the first world screen, and again
            // after any screen that leaves the world.
            if (host.mc().level == null) world();
            sweep(s);
        }
        // Every screen is swept before this single check, so all failing screens appear in one
        // message.
        assertEquals("", errors.toString());
    }

    void sweep(String screen) {
        String out = run("open " + screen);
        // The host prints "screen -> Name" when the screen opens; if that line is missing, the
        // open failed.
        assertTrue(out.contains("screen -> " + screen.split(" ")[0]), screen + ": " + out);
        // Render, a click at 240,135, a tick and another render, then Escape, a tick, and finally
        // close whatever is left open.
        run("render", "click 240 135", "tick", "render", "key escape", "tick", "open none");
    }

    @Test
    void everyKeyInAWorld() {
        world();
        // The mod's keys by default binding, with the screen each opens (aiming at Alex).
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("rshift", "GalteVikMenuScreen"); keys.put("h", "AdminActionsScreen"); keys.put("k", "none"); keys.put("j", "none");
        keys.put("v", "none"); keys.put("b", "PlayerPanelScreen"); keys.put("n", "ReportsScreen"); keys.put("u", "FriendsScreen");
        keys.put("c", "none"); keys.put("p", "WorldEditScreen"); keys.put("z", "none"); keys.put("m", "WorldMapScreen");
        // Default key codes: right Shift is 229 and letters count up from 4 for a, so h is 11 and
        // m is 16.
        List<Integer> codes = keys.keySet().stream().map(k -> k.equals("rshift") ? 229 : 4 + k.charAt(0) - 'a').toList();
        // Every key mapping registered through the helper must have its default key in this list,
        // so a new key fails the test until it is added here.
        for (KeyMapping m : KeyMappingHelper.mappings()) assertTrue(codes.contains(m.getDefaultKey().getValue()), m.getName() + " missing from the sweep");
        run("aim entity Alex");
        keys.forEach((k, screen) -> {
            run("open none", "key " + k, "tick");
            // The screen the key opened, or none for a key that only toggles something.
            assertEquals("screen " + screen + "\n", host.exec("screen"), "key " + k);
            // Once more, so toggles (x-ray, freecam) go back off; and held, as zoom is.
            run("render", "open none", "key " + k, "tick", "open none", "hold " + k, "tick 3", "render", "release " + k, "tick", "open none");
        });
        assertEquals("", errors.toString());
    }

    @Test
    void screenKeysNeedAPlayerExceptFriendsAndReplaceNoScreen() {
        // With no world loaded these keys open nothing; only the friends key works.
        run("key h", "key b", "key n", "key p", "key m", "tick");
        assertEquals("screen none\n", host.exec("screen"));
        run("key u", "tick");
        assertEquals("screen FriendsScreen\n", host.exec("screen"));
        world();
        // Two keys in one tick: the first screen stays.
        run("open none", "key rshift", "key b", "tick");
        assertEquals("screen GalteVikMenuScreen\n", host.exec("screen"));
        // WorldEdit alone also opens over the social interactions screen.
        run("open none", "key n", "key p", "open SocialInteractionsScreen", "tick");
        assertEquals("screen WorldEditScreen\n", host.exec("screen"));
        // The panel opens on the player aimed at, on nobody for anything else.
        run("payload galtevik:main " + PAYLOADS.get(5).replace('\'', '"'), "open none", "aim entity Alex", "key b", "tick");
        String aimed = run("render").split("-- PlayerPanelScreen")[1];
        run("open none", "aim entity stand", "key b", "tick");
        String other = run("render").split("-- PlayerPanelScreen")[1];
        assertTrue(aimed.contains("127.0.0.1") && !other.contains("127.0.0.1"), aimed + "\n---\n" + other);
        assertEquals("", errors.toString());
    }

    @Test
    void everyHudModuleRenderedInAWorld() {
        world();
        // The first 12 payloads, from the welcome through the reports list, plus the cuboid
        // selection, give the modules their data.
        for (String p : PAYLOADS.subList(0, 12)) run("payload galtevik:main " + p.replace('\'', '"'));
        for (String c : CUI.subList(0, 4)) run("payload worldedit:cui " + c);
        HudManager.MODULES.forEach(m -> m.setEnabled(true));
        // What the modules shown only while in use need: the panel's camera on Alex, x-ray, freecam, a hit.
        String panel = run("open PlayerPanelScreen Alex", "render");
        // Finds the position of the Kamera text in the render output and clicks there.
        Matcher camera = Pattern.compile("text (\\d+),(\\d+) Kamera\n").matcher(panel);
        assertTrue(camera.find(), panel);
        run("click " + camera.group(1) + " " + camera.group(2), "key k", "key v", "aim entity Alex", "click 240 135");
        run("aim block 1 63 1", "key j", "aim block 5 64 5", "key j", "tick 25", "render");
        // Every module, all of them enabled above, must now be visible.
        HudManager.MODULES.forEach(m -> assertTrue(m.visible(), m.id + " not shown"));
        // Pressing k and v again switches those two back off.
        run("key k", "key v", "tick");
        assertEquals("", errors.toString());
    }

    @Test
    void everyPayloadTypeAndCuiLine() {
        world();
        // Each payload is followed by a tick; then all the CUI lines are sent and one render draws
        // the result.
        for (String p : PAYLOADS) run("payload galtevik:main " + p.replace('\'', '"'), "tick");
        for (String c : CUI) run("payload worldedit:cui " + c);
        run("render");
        assertEquals("", errors.toString());
    }
}
