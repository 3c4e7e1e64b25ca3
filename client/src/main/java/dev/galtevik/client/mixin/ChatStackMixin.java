package dev.galtevik.client.mixin;

import dev.galtevik.client.GalteVikClient;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Zwijanie powtórzeń w czacie: gdy ta sama wiadomość przychodzi ponownie zaraz
 * po poprzedniej, poprzednia jest usuwana i dodawana jeszcze raz z licznikiem
 * " (x2)", " (x3)".
 *
 * Warunki: opcja włączona, tekst niepusty i identyczny wg
 * `Component.getString()`, nasza wiadomość wciąż na górze listy, a nowa
 * przechodzi filtr widoczności.
 */
@Mixin(ChatComponent.class)
public abstract class ChatStackMixin {

    @Shadow @Final private List<GuiMessage> allMessages;
    @Shadow @Final private List<GuiMessage.Line> trimmedMessages;
    @Shadow private Predicate<GuiMessage> visibleMessageFilter;

    @Shadow
    protected abstract void addMessage(
        Component message, @Nullable MessageSignature signature, GuiMessageSource source, @Nullable GuiMessageTag tag
    );

    /**
     * Text of the last message and the GuiMessage that addMessage put at the head for it. Stacking
     * only happens while that same object is still the head, so any other message in between
     * breaks the run.
     */
    @Unique private @Nullable String galtevik$lastText;
    @Unique private @Nullable GuiMessage galtevik$lastMessage;
    @Unique private int galtevik$count;
    /** Blokuje ponowne wejście, gdy sami wołamy `addMessage`. */
    @Unique private boolean galtevik$adding;

    /**
     * Both branches cancel the vanilla body and call addMessage again themselves. Only a nested
     * call made under the galtevik$adding guard reaches the original code.
     */
    @Inject(method = "addMessage", at = @At("HEAD"), cancellable = true)
    private void galtevik$stack(
        Component message, @Nullable MessageSignature signature, GuiMessageSource source,
        @Nullable GuiMessageTag tag, CallbackInfo ci
    ) {
        // Our own nested call must fall through to vanilla, or it would recurse without end.
        if (this.galtevik$adding) return;

        String text = message.getString();
        GuiMessage prevHead = this.allMessages.isEmpty() ? null : this.allMessages.getFirst();

        // The filter gets a throwaway GuiMessage with tick 0, built only to ask whether it passes.
        // A message the filter rejects is never stacked.
        boolean stack = GalteVikClient.config().chatStack
            && !text.isBlank()
            && text.equals(this.galtevik$lastText)
            && prevHead != null
            && prevHead == this.galtevik$lastMessage
            && this.visibleMessageFilter.test(new GuiMessage(0, message, signature, source, tag));

        if (!stack) {
            this.galtevik$lastText = text;
            this.galtevik$count = 1;
            // Cleared before the call so that, when read back afterwards, it holds only what this
            // call placed at the head.
            this.galtevik$lastMessage = null;
            this.galtevik$adding = true;
            try {
                this.addMessage(message, signature, source, tag);
            } finally {
                this.galtevik$adding = false;
            }
            this.galtevik$lastMessage = this.allMessages.isEmpty() ? null : this.allMessages.getFirst();
            ci.cancel();
            return;
        }

        // The first copy counts as 1, so the first repeat shows " (x2)".
        this.galtevik$count++;
        // The suffix goes onto a copy of the incoming message, not the stacked one, so it reads "
        // (x3)", never " (x2) (x3)".
        Component counted = message.copy().append(Component.literal(" (x" + this.galtevik$count + ")").withStyle(ChatFormatting.GRAY));
        // The old entry must leave both lists. Its wrapped lines are matched by identity, and a
        // line left in trimmedMessages would still be drawn.
        this.allMessages.removeFirst();
        this.trimmedMessages.removeIf(line -> line.parent() == prevHead);
        this.galtevik$adding = true;
        try {
            this.addMessage(counted, signature, source, tag);
        } finally {
            this.galtevik$adding = false;
        }
        this.galtevik$lastMessage = this.allMessages.isEmpty() ? null : this.allMessages.getFirst();
        ci.cancel();
    }
}
