/*
 * Exposes the private textField of MultiLineEditBox through a generated getter, so client code can
 * reach the underlying text field.
 */
package dev.galtevik.client.mixin;

import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.MultilineTextField;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MultiLineEditBox.class)
public interface MultiLineEditBoxAccessor {

    @Accessor("textField")
    MultilineTextField galtevik$textField();
}
