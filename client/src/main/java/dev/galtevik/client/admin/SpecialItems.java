/*
 * Builds a fixed list of item strings in the id[component=value,...] form that ItemCommands.parse
 * reads, using small helpers that emit SNBT for names, lore and a custom_data marker. The first
 * seven entries carry the galtevik:item marker and an extra lore line naming the GalteVik plugin,
 * so their special behaviour depends on that plugin reading the marker. The rest rely only on
 * vanilla components such as high enchantment levels, raised stack sizes and custom potion
 * effects. The helpers run only while ITEMS is initialised, and the resulting list cannot be
 * modified.
 */
package dev.galtevik.client.admin;

import java.util.List;

/** Gotowe zapisy specjalnych przedmiotów w składni komponentów. */
public final class SpecialItems {
    /**
     * Only static members; no instances are needed.
     */
    private SpecialItems() {
    }

    /**
     * Produces a custom_name component whose value is an SNBT text component with the given colour
     * name.
     */
    private static String name(String text, String color) {
        // The text is inserted between quotes without escaping, so it must not contain a double
        // quote or backslash; italic:false turns off the italic style the game applies to custom
        // names by default.
        return "custom_name={text:\"" + text + "\",color:\"" + color + "\",italic:false}";
    }

    /**
     * Produces a single-line gray lore list; like name, the text is not escaped and italic is
     * switched off.
     */
    private static String lore(String text) {
        return "lore=[{text:\"" + text + "\",color:\"gray\",italic:false}]";
    }

    /** Lore z dopiskiem o wymaganym pluginie GalteVik. */
    private static String pluginLore(String text) {
        // Same first line as lore, followed by a second gold line naming the plugin and the
        // permission-style key it reads, so the tooltip shows the item needs that plugin to act.
        return "lore=[{text:\"" + text + "\",color:\"gray\",italic:false},"
                + "{text:\"Działa z pluginem GalteVik (galtevik.items.special)\",color:\"gold\",italic:false}]";
    }

    /** Znacznik PDC {@code galtevik:item} z typem przedmiotu. */
    private static String tag(String type) {
        // Bukkit keeps plugin persistent data under PublicBukkitValues in custom_data, so the
        // plugin can read the type from the galtevik:item key.
        return "custom_data={PublicBukkitValues:{\"galtevik:item\":\"" + type + "\"}}";
    }

    /**
     * Potion amplifiers are zero-based, so amplifier 4 is Resistance V and 9 is Regeneration X,
     * matching the lore text, and duration -1 marks an effect with no end. Enchantment levels of
     * 255 are the top of the range the enchantments component accepts, and max_stack_size=99 is
     * the component's upper limit. Colours written as [I;...] use the SNBT int-array syntax the
     * fireworks component expects. The last two entries have no components at all, so they stay
     * plain item ids.
     */
    public static final List<String> ITEMS = List.of(
            "minecraft:splash_potion[" + name("Mikstura Śmierci", "dark_red") + ","
                    + pluginLore("Zabija wszystkich w zasięgu - także w trybie kreatywnym") + "," + tag("death_potion")
                    + ",potion_contents={custom_color:5832704,custom_effects:[{id:\"minecraft:instant_damage\",amplifier:28,duration:1}]}]",
            "minecraft:netherite_sword[" + name("Miecz Jednego Ciosu", "dark_red") + ","
                    + pluginLore("Każdy cios zabija - także graczy w trybie kreatywnym") + "," + tag("one_hit")
                    + ",enchantment_glint_override=true,unbreakable={}]",
            "minecraft:blaze_rod[" + name("Różdżka Pioruna", "yellow") + ","
                    + pluginLore("Prawy przycisk - piorun tam, gdzie patrzysz (do 120 bloków)") + "," + tag("lightning")
                    + ",enchantment_glint_override=true]",
            "minecraft:netherite_pickaxe[" + name("Kilof 3×3", "aqua") + ","
                    + pluginLore("Kopie obszar 3×3 (szanuje ochrony regionów)") + "," + tag("area_pickaxe")
                    + ",enchantments={\"minecraft:efficiency\":10},unbreakable={}]",
            "minecraft:bow[" + name("Łuk Teleportacji", "light_purple") + ","
                    + pluginLore("Przenosi Cię tam, gdzie trafi strzała") + "," + tag("teleport_bow")
                    + ",enchantments={\"minecraft:infinity\":1},unbreakable={}]",
            "minecraft:egg[" + name("Jajko Wybuchowe", "red") + ","
                    + pluginLore("Wybucha przy trafieniu, nie niszczy bloków") + "," + tag("explosive_egg")
                    + ",max_stack_size=64]",
            "minecraft:snowball[" + name("Śnieżka Zamrażająca", "aqua") + ","
                    + pluginLore("Zamraża trafionego na 10 sekund") + "," + tag("freeze") + "]",
            "minecraft:potion[" + name("Mikstura Nieśmiertelności", "gold") + ","
                    + lore("Odporność V, regeneracja X, 100 serc absorpcji - na zawsze")
                    + ",potion_contents={custom_color:16766720,custom_effects:[{id:\"minecraft:resistance\",amplifier:4,duration:-1},"
                    + "{id:\"minecraft:regeneration\",amplifier:9,duration:-1},"
                    + "{id:\"minecraft:absorption\",amplifier:49,duration:-1},"
                    + "{id:\"minecraft:fire_resistance\",amplifier:0,duration:-1}]}]",
            "minecraft:netherite_sword[" + name("Miecz 32k", "red") + ","
                    + lore("Ostrość 255, Zaklęty ogień 255, Grabież 255")
                    + ",enchantments={\"minecraft:sharpness\":255,\"minecraft:fire_aspect\":255,"
                    + "\"minecraft:looting\":255,\"minecraft:sweeping_edge\":255},unbreakable={}]",
            "minecraft:netherite_pickaxe[" + name("Kilof Instamine", "aqua") + ","
                    + lore("Wydajność 255 - kopie wszystko natychmiast")
                    + ",enchantments={\"minecraft:efficiency\":255,\"minecraft:fortune\":255},unbreakable={}]",
            "minecraft:netherite_axe[" + name("Topór Drwala", "dark_green") + ","
                    + lore("Wydajność 255, Ostrość 255")
                    + ",enchantments={\"minecraft:efficiency\":255,\"minecraft:sharpness\":255},unbreakable={}]",
            "minecraft:bow[" + name("Łuk Zagłady", "light_purple") + ","
                    + lore("Moc 255, Odrzut 10, Płomień, Nieskończoność")
                    + ",enchantments={\"minecraft:power\":255,\"minecraft:punch\":10,"
                    + "\"minecraft:flame\":1,\"minecraft:infinity\":1},unbreakable={}]",
            "minecraft:crossbow[" + name("Kusza Nielegalna", "light_purple") + ","
                    + lore("Wielostrzał + Przebicie razem, natychmiastowe ładowanie")
                    + ",enchantments={\"minecraft:multishot\":1,\"minecraft:piercing\":255,"
                    + "\"minecraft:quick_charge\":5},unbreakable={}]",
            "minecraft:trident[" + name("Trójząb Wszystkiego", "dark_aqua") + ","
                    + lore("Torpeda + Lojalność + Porażenie - normalnie niemożliwe")
                    + ",enchantments={\"minecraft:riptide\":3,\"minecraft:loyalty\":3,"
                    + "\"minecraft:channeling\":1,\"minecraft:impaling\":255},unbreakable={}]",
            "minecraft:stick[" + name("Kij Odrzutu", "yellow") + ","
                    + lore("Odrzut 255 - wystrzeliwuje w kosmos")
                    + ",enchantments={\"minecraft:knockback\":255}]",
            "minecraft:netherite_chestplate[" + name("Napierśnik Boga", "gold") + ","
                    + lore("Ochrona 255, Ciernie 255")
                    + ",enchantments={\"minecraft:protection\":255,\"minecraft:thorns\":255},unbreakable={}]",
            "minecraft:netherite_boots[" + name("Buty Pióra", "gold") + ","
                    + lore("Powolne opadanie 255 - zero obrażeń od upadku")
                    + ",enchantments={\"minecraft:feather_falling\":255,\"minecraft:depth_strider\":3,"
                    + "\"minecraft:soul_speed\":255},unbreakable={}]",
            "minecraft:elytra[" + name("Elytra Wieczna", "white") + "," + lore("Niezniszczalna") + ",unbreakable={}]",
            "minecraft:totem_of_undying[" + name("Totem (stack 64)", "yellow") + ","
                    + lore("Totemy stackują się do 64") + ",max_stack_size=64]",
            "minecraft:enchanted_golden_apple[" + name("Koksy (stack 99)", "gold") + ","
                    + lore("Stack 99 zamiast 64") + ",max_stack_size=99]",
            "minecraft:firework_rocket[" + name("Rakieta-Bomba", "red") + ","
                    + lore("7 eksplozji - ogromne obrażenia")
                    + ",fireworks={flight_duration:1,explosions:[{shape:\"large_ball\",colors:[I;16711680]},"
                    + "{shape:\"large_ball\",colors:[I;16711680]},{shape:\"large_ball\",colors:[I;16711680]},"
                    + "{shape:\"large_ball\",colors:[I;16711680]},{shape:\"large_ball\",colors:[I;16711680]},"
                    + "{shape:\"large_ball\",colors:[I;16711680]},{shape:\"large_ball\",colors:[I;16711680]}]}]",
            "minecraft:creeper_spawn_egg[" + name("Creeper Atomowy", "green") + ","
                    + lore("Naładowany, promień wybuchu 20")
                    + ",entity_data={id:\"minecraft:creeper\",powered:1b,ExplosionRadius:20b,Fuse:30s}]",
            "minecraft:petrified_oak_slab[" + lore("Zbugowana płyta z 1.3 - wygląda jak drewno, zachowuje się jak kamień") + "]",
            "minecraft:debug_stick",
            "minecraft:knowledge_book");
}
