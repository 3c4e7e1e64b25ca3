/*
 * A mixin accessor that reads three private fields of the game renderer: its fog renderer, its
 * cross-frame resource pool and its global settings uniform. Each getter returns the field named
 * in its annotation, with no other logic.
 */
package dev.galtevik.client.mixin;

import com.mojang.blaze3d.resource.CrossFrameResourcePool;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.GlobalSettingsUniform;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the renderer's fog renderer, resource pool and global settings uniform.
 */
@Mixin(GameRenderer.class)
public interface GameRendererAccessor {

    @Accessor("fogRenderer")
    FogRenderer galtevik$fog();

    @Accessor("resourcePool")
    CrossFrameResourcePool galtevik$resources();

    @Accessor("globalSettingsUniform")
    GlobalSettingsUniform galtevik$globals();
}
