// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.cursor.CursorTypes;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Draws nothing: each call only appends an Op to a list the caller reads back through ops(),
 * whereas Minecraft's GUI graphics queue real rendering.
 */
public class GuiGraphicsExtractor {
    /** One recorded draw call; coordinates are already in screen space (pose applied). */
    public record Op(String kind, float x0, float y0, float x1, float y1, int color, int color2, String text) {}

    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Op> ops = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) { this.width = width; this.height = height; }

    public List<Op> ops() { return ops; }
    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }
    public void nextStratum() { add("stratum", 0, 0, 0, 0, 0, 0, ""); }

    private void add(String kind, float x0, float y0, float x1, float y1, int color, int color2, String text) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
        ops.add(new Op(kind, Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), color, color2, text));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) { add("fill", x0, y0, x1, y1, color, color, ""); }
    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) { add("gradient", x0, y0, x1, y1, top, bottom, ""); }
    public void horizontalLine(int x0, int x1, int y, int color) { fill(Math.min(x0, x1), y, Math.max(x0, x1) + 1, y + 1, color); }
    public void verticalLine(int x, int y0, int y1, int color) { fill(x, Math.min(y0, y1) + 1, x + 1, Math.max(y0, y1), color); }

    public void enableScissor(int x0, int y0, int x1, int y1) { add("scissor", x0, y0, x1, y1, 0, 0, ""); }
    public void disableScissor() { ops.add(new Op("unscissor", 0, 0, 0, 0, 0, 0, "")); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        add("text", x, y, x + font.width(text), y + font.lineHeight - 1, color, shadow ? 1 : 0, text);
    }
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { text(font, Font.plain(text), x, y, color, shadow); }
    public void centeredText(Font font, Component text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color, true); }

    /**
     * Pipeline, UV and texture-size arguments are dropped in every blit here; only the target
     * rectangle, tint and texture id are kept, whereas Minecraft samples the texture region they
     * name.
     */
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int w, int h, int texW, int texH) { add("blit", x, y, x + w, y + h, -1, 0, String.valueOf(id)); }
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int w, int h, int uw, int vh, int texW, int texH) { add("blit", x, y, x + w, y + h, -1, 0, String.valueOf(id)); }
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int w, int h, int uw, int vh, int texW, int texH, int color) { add("blit", x, y, x + w, y + h, color, 0, String.valueOf(id)); }
    public void blit(Identifier id, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) { add("blit", x0, y0, x1, y1, -1, 0, String.valueOf(id)); }
    public void blitSprite(RenderPipeline pipeline, Identifier id, int x, int y, int w, int h) { blitSprite(pipeline, id, x, y, w, h, -1); }
    public void blitSprite(RenderPipeline pipeline, Identifier id, int x, int y, int w, int h, int color) { add("sprite", x, y, x + w, y + h, color, 0, String.valueOf(id)); }
    public void blitSprite(RenderPipeline pipeline, Identifier id, int texW, int texH, int u, int v, int x, int y, int w, int h) { add("sprite", x, y, x + w, y + h, -1, 0, String.valueOf(id)); }

    /**
     * Items are recorded as a fixed 16 by 16 box labelled with the stack's string, with no model
     * drawn.
     */
    public void item(ItemStack stack, int x, int y) { add("item", x, y, x + 16, y + 16, -1, 0, String.valueOf(stack)); }
    public void item(Player player, ItemStack stack, int x, int y, int seed) { item(stack, x, y); }
    public void itemDecorations(Font font, ItemStack stack, int x, int y) { add("decorations", x, y, x + 16, y + 16, -1, 0, String.valueOf(stack)); }
    public void entity(EntityRenderState state, int size, Vector3f offset, Quaternionf rotation, Quaternionf tilt, int x0, int y0, int x1, int y1) { add("entity", x0, y0, x1, y1, -1, 0, String.valueOf(state)); }

    /**
     * Tooltips become a zero-size op at the given point instead of being shown on the next frame.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) { add("tooltip", x, y, x, y, -1, 0, text.getString()); }
    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) { add("tooltip", x, y, x, y, -1, 0, String.join("\n", lines.stream().map(Font::plain).toList())); }
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) { add("tooltip", x, y, x, y, -1, 0, String.valueOf(stack)); }
    public void requestCursor(CursorTypes cursor) { ops.add(new Op("cursor", 0, 0, 0, 0, 0, 0, String.valueOf(cursor))); }
}
