/*
 * Cancels the shader mod's gbuffer phase-change notifier whenever no usable GL program is current.
 * With @Pseudo and require = 0, a missing target class or method does not make mixin loading fail.
 */
package dev.galtevik.client.mixin;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.layer.GbufferPrograms", remap = false)
public class IrisPhaseGuardMixin {

    // Skip the phase notifier when no valid GL program is bound.
    @Inject(method = "runPhaseChangeNotifier", at = @At("HEAD"), cancellable = true, require = 0)
    private static void galtevik$skipWithoutProgram(CallbackInfo ci) {
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        // Zero means no program is bound, and glIsProgram also rejects any id that does not name a
        // program object.
        if (program == 0 || !GL20.glIsProgram(program)) {
            ci.cancel();
        }
    }
}
