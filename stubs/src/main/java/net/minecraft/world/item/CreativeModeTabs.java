// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlagSet;

public class CreativeModeTabs {
    private static final CreativeModeTab BUILDING_BLOCKS = register("building_blocks", Items.CHEST, CreativeModeTab.Type.CATEGORY);
    private static final CreativeModeTab INVENTORY = register("inventory", Items.CHEST, CreativeModeTab.Type.INVENTORY);
    private static final CreativeModeTab SEARCH = register("search", Items.COMPASS, CreativeModeTab.Type.SEARCH);
    private static boolean built;

    private static CreativeModeTab register(String id, Item icon, CreativeModeTab.Type type) {
        return BuiltInRegistries.CREATIVE_MODE_TAB.register(Identifier.withDefaultNamespace(id),
            new CreativeModeTab(Component.translatable("itemGroup." + id), icon, type));
    }

    public static List<CreativeModeTab> tabs() { List<CreativeModeTab> l = new ArrayList<>(); BuiltInRegistries.CREATIVE_MODE_TAB.forEach(l::add); return l; }
    public static CreativeModeTab searchTab() { return SEARCH; }

    /** Fills the tabs once: building blocks gets every block item, search every item. */
    public static boolean tryRebuildTabContents(FeatureFlagSet flags, boolean hasPermissions, HolderLookup.Provider registries) {
        // Ignores all three arguments and fills only on the first call. Minecraft rebuilds
        // whenever the flags, the permission setting or the registries change.
        if (built) return false;
        built = true;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            if (item instanceof BlockItem) BUILDING_BLOCKS.displayItems.add(new ItemStack(item));
            SEARCH.displayItems.add(new ItemStack(item));
        }
        return true;
    }
}
