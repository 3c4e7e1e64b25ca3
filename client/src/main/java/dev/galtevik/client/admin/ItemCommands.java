/*
 * Converts item stacks to and from the id[components] text that command item arguments use.
 * toCommandItem encodes only the stack's differences from its item defaults through the
 * registry-aware NBT codec, and parse reads such text back with the vanilla item parser; both take
 * the registry lookup so registry-backed components such as enchantments resolve.
 */
package dev.galtevik.client.admin;

import com.mojang.brigadier.StringReader;

import dev.galtevik.client.GalteVikClient;

import java.util.Optional;
import java.util.StringJoiner;

import net.minecraft.commands.arguments.item.ItemParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Zamiana przedmiotów na zapis komend (id[komponenty]) i z powrotem. */
public final class ItemCommands {
    private ItemCommands() {
    }

    /** Id przedmiotu z listą zmienionych komponentów w nawiasach kwadratowych. */
    public static String toCommandItem(ItemStack stack, HolderLookup.Provider registries) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        DataComponentPatch patch = stack.getComponentsPatch();
        if (patch.isEmpty()) {
            return id;
        }
        // Registry-aware ops let components that reference registry entries encode as their ids.
        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        Optional<Tag> result = DataComponentPatch.CODEC.encodeStart(ops, patch).result();
        // A failed encode, a non-compound result or an empty compound all fall back to the bare
        // id, so the output always names a valid item.
        if (result.isEmpty() || !(result.get() instanceof CompoundTag tag) || tag.isEmpty()) {
            return id;
        }
        StringJoiner components = new StringJoiner(",", "[", "]");
        for (String key : tag.keySet()) {
            // wpisy usunięcia ("!klucz") zapisywane bez wartości
            components.add(key.startsWith("!") ? key : key + "=" + tag.get(key));
        }
        // For example, a sword damaged by 5 would give
        // "minecraft:diamond_sword[minecraft:damage=5]", since each tag prints itself as SNBT.
        return id + components;
    }

    /** Parsuje zapis przedmiotu; przy błędzie zwraca null. */
    @Nullable
    public static ItemStack parse(String item, HolderLookup.Provider registries) {
        try {
            // The stack always has count 1; the text carries no count.
            return new ItemParser(registries).parse(new StringReader(item)).createItemStack(1);
        } catch (Exception e) {
            // Any parser error, not only syntax errors, is logged and turned into null.
            GalteVikClient.LOGGER.warn("Nieprawidłowy item '{}': {}", item, e.getMessage());
            return null;
        }
    }
}
