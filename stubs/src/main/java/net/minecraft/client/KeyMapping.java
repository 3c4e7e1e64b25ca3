// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    /** Every mapping ever created; the host delivers key presses to them with {@link #set}. */
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Set<InputConstants.Key> HELD = new HashSet<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) { this(name, InputConstants.Type.KEYSYM, key, category); }
    KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.defaultKey = this.key = type.getOrCreate(key);
        this.category = category;
        ALL.add(this);
    }

    /** Host input: press (down = true) or release every mapping bound to the key. */
    public static void set(InputConstants.Key key, boolean down) {
        hold(key, down);
        // Here a press also counts a click; in Minecraft set only changes the held state, and
        // click counts the click.
        for (KeyMapping m : ALL) if (m.key.equals(key)) { if (down) m.clickCount++; m.setDown(down); }
    }
    /** Host input with a screen open: the key is (not) held, no mapping is clicked. */
    public static void hold(InputConstants.Key key, boolean down) { if (down) HELD.add(key); else HELD.remove(key); }
    static boolean held(int scancode) { return HELD.contains(InputConstants.Type.KEYSYM.getOrCreate(scancode)); }
    public static void resetMapping() { for (KeyMapping m : ALL) m.setDown(HELD.contains(m.key)); }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isDefault() { return key.equals(defaultKey); }
    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }
    public boolean same(KeyMapping other) { return key.equals(other.key); }
    public boolean matches(KeyEvent event) { return !isUnbound() && key.equals(InputConstants.getKey(event)); }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }
    public String saveString() { return key.getName(); }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
    public boolean consumeClick() { if (clickCount == 0) return false; clickCount--; return true; }
    @Override public int compareTo(KeyMapping o) { return category.equals(o.category) ? name.compareTo(o.name) : category.id().toString().compareTo(o.category.id().toString()); }

    public record Category(Identifier id) {
        public static final Category DEBUG = register(Identifier.withDefaultNamespace("debug"));

        public static Category register(Identifier id) { return new Category(id); }
        public Component label() { return Component.translatable("key.category." + id.getNamespace() + "." + id.getPath()); }
    }
}
