// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private static final Map<String, String> TOOLS = Map.of("axe", ".*_(log|wood|planks)", "pickaxe", "stone|cobblestone|deepslate|.*_ore|ancient_debris",
        "shovel", "dirt|grass_block|sand|red_sand|gravel", "hoe", ".*_leaves");
    private static final Map<String, Float> TIERS = Map.of("wooden", 2f, "stone", 4f, "copper", 5f, "iron", 6f, "diamond", 8f, "netherite", 9f, "golden", 12f);
    private final Item item;
    private int count;
    private int damage;
    private int popTime;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
    private static final Pattern NAME_TEXT = Pattern.compile("text:\"([^\"]*)\""), NAME_COLOR = Pattern.compile("color:\"(\\w+)\"");

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item == null ? Items.AIR : item; this.count = count; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) {
        Optional<HolderSet<Item>> set = BuiltInRegistries.ITEM.get(tag);
        if (set.isPresent()) for (int i = 0; i < set.get().size(); i++) if (set.get().get(i).value() == getItem()) return true;
        return false;
    }
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
    public <T> void set(DataComponentType<T> type, T value) { if (value == null) components.remove(type); else components.put(type, value); }
    public DataComponentPatch getComponentsPatch() { return new DataComponentPatch(components); }
    public Component getHoverName() {
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet())
            if (e.getKey().toString().equals("custom_name") && e.getValue() instanceof String name) return customName(name);
        return item.getName(this);
    }
    /** custom_name as an item text gives it: {text:"...",color:"..."} or a quoted string; italic unless italic:false. */
    private static Component customName(String snbt) {
        Matcher text = NAME_TEXT.matcher(snbt), color = NAME_COLOR.matcher(snbt);
        MutableComponent name = Component.literal(text.find() ? text.group(1) : snbt.replaceAll("^[\"']|[\"']$", ""));
        if (color.find()) for (ChatFormatting f : ChatFormatting.values()) if (f.name().equalsIgnoreCase(color.group(1))) name.withStyle(f);
        if (!snbt.contains("italic:false")) name.withStyle(ChatFormatting.ITALIC);
        return name;
    }
    public int getMaxStackSize() { return item.maxStackSize; }
    /**
     * Any damageable item counts as unstackable; Minecraft excludes only damaged ones.
     */
    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }
    public boolean isDamageableItem() { return item.maxDamage > 0; }
    public int getMaxDamage() { return item.maxDamage; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = damage; }
    /**
     * Always zero, as nothing here sets it; Minecraft sets it when an item is picked up.
     */
    public int getPopTime() { return popTime; }
    /** Faster than a hand only with the kind of tool that mines the block, by the tool's material. */
    public float getDestroySpeed(BlockState state) { return mines(state) ? TIERS.getOrDefault(BuiltInRegistries.ITEM.getKey(getItem()).getPath().split("_")[0], 1f) : 1f; }
    /**
     * Also true for any block that needs no tool, and it ignores tier: a wooden pickaxe counts on
     * ancient_debris. Minecraft asks only the tool's own rules.
     */
    public boolean isCorrectToolForDrops(BlockState state) { return mines(state) || !state.requiresCorrectToolForDrops(); }
    /** An axe, pickaxe, shovel or hoe (told by the item's id) on a block of its kind (told by the block's id). */
    private boolean mines(BlockState state) {
        Identifier item = BuiltInRegistries.ITEM.getKey(getItem()), block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String kind = item == null ? "" : item.getPath().substring(item.getPath().lastIndexOf('_') + 1);
        return block != null && TOOLS.containsKey(kind) && block.getPath().matches(TOOLS.get(kind));
    }
    public ItemStack copy() { return copyWithCount(getCount()); }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, n); s.damage = damage; s.popTime = popTime; s.components.putAll(components); return s;
    }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b) && a.damage == b.damage && a.components.equals(b.components); }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
