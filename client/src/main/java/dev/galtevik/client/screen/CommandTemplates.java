/*
 * Holds fixed label/command pairs and the right-aligned overlay that lists them. draw paints one
 * 14 px row per entry from TOP down, and click hit-tests the same rows to replace the command
 * field's text. insert adds text at the cursor with a separating space.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;

/**
 * Ready command snippets for the command block editor, with insertion logic
 * and the templates overlay (drawing and hit-testing).
 */
final class CommandTemplates {
    /**
     * Each pair is a menu label, then command text without a leading slash.
     */
    static final String[][] TEMPLATES = {
        {"Wiadomość dla wszystkich", "tellraw @a {\"text\":\"Witaj na serwerze!\",\"color\":\"gold\"}"},
        {"Tytuł na ekranie", "title @a[distance=..30] title {\"text\":\"Event!\",\"color\":\"red\"}"},
        {"Teleport gracza obok", "tp @p ~ ~2 ~"},
        {"Efekt szybkości w pobliżu", "effect give @a[distance=..10] minecraft:speed 10 1"},
        {"Daj przedmiot", "give @p minecraft:diamond 1"},
        {"Postaw blok nad", "setblock ~ ~2 ~ minecraft:stone"},
        {"Usuń moby w pobliżu", "kill @e[type=!minecraft:player,distance=..30]"},
        {"Dźwięk dla graczy obok", "playsound minecraft:entity.experience_orb.pickup master @a[distance=..20]"},
        {"Licznik +1", "scoreboard players add @p licznik 1"},
        {"Tryb przygody w pobliżu", "gamemode adventure @a[distance=..10]"},
        {"Cząsteczki nad graczami", "execute as @a[distance=..5] at @s run particle minecraft:heart ~ ~2 ~ 0.3 0.3 0.3 0 5"},
        {"Czysta pogoda i dzień", "time set day"}
    };
    /**
     * Absolute screen y of the first row, just below the editor's templates button (88 + 14 =
     * 102).
     */
    static final int TOP = 104;
    static final int ROW = 14;
    static final int WIDTH = 230;

    private CommandTemplates() {
    }

    /** Inserts at the cursor, with exactly one space before (if needed). */
    static void insert(final EditBox edit, final String text) {
        String value = edit.getValue();
        int cursor = edit.getCursorPosition();
        // A space is added only when the character before the cursor is not one: cursor 2 in 'tp'
        // inserts ' @p', while cursor 0 inserts with no space.
        boolean space = cursor > 0 && value.charAt(cursor - 1) != ' ';
        edit.insertText((space ? " " : "") + text);
    }

    /** @return true if a template was applied or the click landed inside the overlay. */
    static boolean click(final EditBox edit, final int right, final double mx, final double my) {
        int px0 = right - WIDTH;
        int py = TOP;
        for (String[] t : TEMPLATES) {
            if (mx >= px0 && mx < right && my >= py && my < py + ROW) {
                // A template replaces the whole command instead of inserting at the cursor.
                edit.setValue(t[1]);
                return true;
            }
            py += ROW;
        }
        // After the loop py is TOP + 12 × 14 = 272, so clicks within 2 px above or below the rows
        // also count as inside and are swallowed.
        return mx >= px0 && mx < right && my >= TOP - 2 && my < py + 2;
    }

    static void draw(final GuiGraphicsExtractor g, final int right, final int mouseX, final int mouseY) {
        int px0 = right - WIDTH;
        int py = TOP;
        // The frame extends 2 px sideways and 3 px vertically beyond the rows.
        Theme.panel(g, px0 - 2, py - 3, right + 2, py + TEMPLATES.length * ROW + 3, 0xF5141417);
        Theme.ring(g, px0 - 2, py - 3, right + 2, py + TEMPLATES.length * ROW + 3, 0x1CFFFFFF);
        for (String[] t : TEMPLATES) {
            boolean hover = mouseX >= px0 && mouseX < right && mouseY >= py && mouseY < py + ROW;
            if (hover) {
                g.fill(px0, py, right, py + ROW, Theme.tint(0x30E8303A));
            }
            Theme.small(g, Theme.ui(t[0]), px0 + 6, py + 4, hover ? 0xFFF4F4F8 : 0xFFA3A3AB, 0.75f);
            py += ROW;
        }
    }
}
