// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.blaze3d.platform;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Keys are SDL scancodes; mouse buttons 1 = left, 2 = middle, 3 = right. */
public class InputConstants {
    /**
     * SDL scancode for Enter; Minecraft's InputConstants uses GLFW codes, where KEY_RETURN is 257.
     */
    public static final int KEY_RETURN = 40;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public static Key getKey(KeyEvent event) { return Type.KEYSYM.getOrCreate(event.key()); }
    /** A key by its saved name, key.keyboard.N or key.mouse.N (key.keyboard.unknown = not bound). */
    public static Key getKey(String name) {
        String[] p = name.split("\\.");
        Type type = p.length != 3 || !p[0].equals("key") ? null : p[1].equals("keyboard") ? Type.KEYSYM : p[1].equals("mouse") ? Type.MOUSE : null;
        if (type == null) throw new IllegalArgumentException("Unknown key name: " + name);
        return p[2].equals("unknown") ? UNKNOWN : type.getOrCreate(Integer.parseInt(p[2]));
    }

    public enum Type {
        /**
         * No SCANCODE type, which Minecraft's InputConstants.Type has.
         */
        KEYSYM, MOUSE;

        public Key getOrCreate(int value) { return value < 0 ? UNKNOWN : new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public int getValue() { return value; }
        public Type getType() { return type; }
        public Component getDisplayName() { return Component.literal(name()); }
        /**
         * Names by number, such as key.keyboard.40, where Minecraft saves names like
         * key.keyboard.enter.
         */
        public String getName() { return value < 0 ? "key.keyboard.unknown" : "key." + (type == Type.MOUSE ? "mouse" : "keyboard") + "." + value; }

        private String name() {
            if (value < 0) return "Not bound";
            if (type == Type.MOUSE) return value <= 3 ? new String[]{"Left", "Middle", "Right"}[value - 1] + " Button" : "Button " + value;
            if (value >= 4 && value <= 29) return String.valueOf((char) ('A' + value - 4));
            if (value >= 30 && value <= 39) return String.valueOf((value - 29) % 10);
            if (value >= 58 && value <= 69) return "F" + (value - 57);
            return switch (value) {
                case 40 -> "Enter"; case 41 -> "Escape"; case 42 -> "Backspace"; case 43 -> "Tab"; case 44 -> "Space";
                case 79 -> "Right"; case 80 -> "Left"; case 81 -> "Down"; case 82 -> "Up";
                case 224 -> "Left Control"; case 225 -> "Left Shift"; case 226 -> "Left Alt";
                case 228 -> "Right Control"; case 229 -> "Right Shift"; case 230 -> "Right Alt";
                default -> "Key " + value;
            };
        }
    }
}
