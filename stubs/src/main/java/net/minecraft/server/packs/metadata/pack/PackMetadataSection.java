// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.packs.metadata.pack;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.network.chat.Component;

public record PackMetadataSection(Component description, Formats supportedFormats) {
    public static final Type<PackMetadataSection> CLIENT_TYPE = new Type<>("pack", new Codec<>() {
        @Override @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, PackMetadataSection s) {
            // Encodes to JSON only, with the description as plain text; the real codec takes any
            // DynamicOps and keeps the description a component.
            if (ops != JsonOps.INSTANCE) return DataResult.error("pack metadata encodes to JSON only");
            JsonObject o = new JsonObject();
            o.addProperty("description", s.description().getString());
            o.addProperty("pack_format", s.supportedFormats().major());
            return DataResult.success((T) o);
        }
    });

    public record Formats(int major, int minMinor, int maxMinor) { }

    public record Type<T>(String name, Codec<T> codec) { }
}
