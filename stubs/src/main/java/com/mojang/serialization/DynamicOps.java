// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.serialization;

/** A serialized form: each Codec checks which ops it was given and builds that form. */
public interface DynamicOps<T> {
}
