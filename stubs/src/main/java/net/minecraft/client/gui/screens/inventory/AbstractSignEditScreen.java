// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.font.TextFieldHelper;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public abstract class AbstractSignEditScreen extends Screen {
    protected final SignBlockEntity sign;
    private final String[] messages = {"", "", "", ""};
    private int line;
    private TextFieldHelper signField;

    /**
     * Edited lines never reach the sign here, unlike Minecraft.
     */
    protected AbstractSignEditScreen(SignBlockEntity sign) {
        super(Component.literal("Edit Sign Message"));
        this.sign = sign;
    }

    @Override
    protected void init() {
        // Limits each line to 15 characters, while Minecraft limits it by drawn width.
        signField = new TextFieldHelper(() -> messages[line], this::setMessage, TextFieldHelper.createClipboardGetter(minecraft), TextFieldHelper.createClipboardSetter(minecraft), s -> s.length() <= 15);
        signField.setCursorToEnd();
    }

    private void setMessage(String message) { messages[line] = message; }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isUp() || event.isDown() || event.isConfirmation()) { line = (line + (event.isUp() ? 3 : 1)) % 4; signField.setCursorToEnd(); return true; }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(int codepoint) { signField.insertText(Character.toString(codepoint)); return true; }
}
