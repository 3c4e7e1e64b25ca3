/*
 * Shows the player's advancements as one category row per root advancement that has display info,
 * plus the selected category's tree drawn on a pannable, clipped canvas, with a title search that
 * highlights matches and dims the rest. `init` computes the layout edges and registers the screen
 * as the `ClientAdvancements` listener. `onAdvancementsUpdated` rebuilds `categories` through
 * `collect`, and every frame `extractRenderState` reads them through `current`, `categories` and
 * `tree`. `tree` returns the hovered node, whose tooltip is drawn last. Pan offsets, the
 * `centered` flag and `dragging` are shared between drawing and the mouse handlers, and `select`
 * resets centring. `removed` unregisters the listener and sends the closed-screen packet.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSeenAdvancementsPacket;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Replacement for the vanilla advancements screen: a category column on the
 * left, the selected tree on a pannable canvas, and a title search that
 * highlights matching advancements.
 */
public class ModernAdvancementsScreen extends Screen implements ClientAdvancements.Listener {
    /**
     * Tree coordinates are scaled by these into pixel offsets; a node at x = 2.5 lands at
     * round(2.5 * 34) = 85. NODE is the square side of a drawn node and also pads the tree bounds.
     */
    private static final int CELL_X = 34;
    private static final int CELL_Y = 30;
    private static final int NODE = 22;

    private final ClientAdvancements advancements;
    @Nullable
    private final Screen parent;

    /**
     * One displayed advancement. It holds its pixel position relative to the tree origin and its
     * nearest displayed ancestor, which is null for the root.
     */
    private record Node(AdvancementNode node, DisplayInfo display, ItemStack icon,
                        int gx, int gy, @Nullable AdvancementNode parent) {}

    /**
     * The nodes are in depth-first pre-order, so the root, which always has display info here, is
     * always the first and never absent.
     */
    private record Category(AdvancementNode root, DisplayInfo display, ItemStack icon,
                            List<Node> nodes) {}

    private final List<Category> categories = new ArrayList<>();

    /**
     * Zero-sized until `init` runs; drawing and click hit tests read it afterwards.
     */
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);
    @Nullable
    private EditBox search;
    @Nullable
    private AdvancementHolder selected;
    /**
     * These layout edges are set in `init` and read both by drawing and by `mouseClicked`, so the
     * two stay in step only while both use these fields.
     */
    private int colX0;
    private int colX1;
    private int canX0;
    private int canY0;
    private int canX1;
    private int canY1;
    /**
     * Pixel offset added to every grid position; `tree` clamps it each frame, so drags and scrolls
     * may push it past its limits only briefly.
     */
    private double panX;
    private double panY;
    /**
     * False means the next `tree` call recomputes the pan from scratch; `select` and tab changes
     * clear it.
     */
    private boolean centered;
    private boolean dragging;

    public ModernAdvancementsScreen(ClientAdvancements advancements, @Nullable Screen parent) {
        super(Component.translatable("gui.advancements"));
        this.advancements = advancements;
        this.parent = parent;
    }

    @Override
    protected void init() {
        win = GalteVikWindow.rect(this.width, this.height);
        colX0 = win.x0() + 10;
        // The column is 24% of the window width, clamped to 120..160: a width of 500 gives 120,
        // 600 gives 144 and 800 gives 160.
        colX1 = colX0 + Math.max(120, Math.min(160, win.width() * 24 / 100));
        canX0 = colX1 + 10;
        canY0 = win.top() + 8;
        canX1 = win.x1() - 10;
        canY1 = win.y1() - 10;
        // `init` runs again on every resize, so the old box's text is copied into the new one.
        String old = search != null ? search.getValue() : "";
        // The box starts 18px right of its pill for the search icon and is 24px narrower. With
        // this x, the pill drawn in `extractRenderState` runs from x1 - 10 - sw to x1 - 10.
        int sw = Math.min(140, win.width() / 4);
        search = new EditBox(this.font, win.x1() - 10 - sw + 18, win.y0() + 10, sw - 24, 12,
                Component.literal("Szukaj postępu"));
        search.setBordered(false);
        search.setHint(Theme.ui(Component.literal("Szukaj postępu")).withColor(0xFF74747C));
        search.setValue(old);
        addRenderableWidget(search);
        // From here on, advancement updates call back into this screen until `removed` clears the
        // listener.
        advancements.setListener(this);
    }

    @Override
    public void removed() {
        // The listener is cleared before the packet so a closed screen gets no more callbacks; the
        // packet is skipped when there is no connection.
        advancements.setListener(null);
        ClientPacketListener connection = this.minecraft.getConnection();
        if (connection != null) {
            connection.send(ServerboundSeenAdvancementsPacket.closedScreen());
        }
    }

    @Override
    public void onAdvancementsUpdated() {
        // Categories are rebuilt from scratch on each update, including fresh icon stacks, so no
        // stale node survives a change.
        categories.clear();
        for (AdvancementNode root : advancements.tree().roots()) {
            Optional<DisplayInfo> display = root.advancement().display();
            if (display.isEmpty()) {
                // Roots without display info get no category.
                continue;
            }
            List<Node> nodes = new ArrayList<>();
            collect(root, null, nodes);
            categories.add(new Category(root, display.get(), display.get().icon().create(), nodes));
        }
        // A first category is chosen only when nothing is selected. A kept selection whose root
        // has vanished is handled by `current`, which falls back to the first category.
        if (selected == null && !categories.isEmpty()) {
            select(categories.getFirst().root().holder());
        }
    }

    /**
     * Adds `node` and its descendants to `out`, depth first. Nodes without display info add
     * nothing themselves, but their subtree is still walked.
     */
    private void collect(AdvancementNode node, @Nullable AdvancementNode visibleParent, List<Node> out) {
        Optional<DisplayInfo> display = node.advancement().display();
        AdvancementNode parentForChildren = visibleParent;
        if (display.isPresent()) {
            // Grid cells: 34px a column, 30 a row.
            out.add(new Node(node, display.get(), display.get().icon().create(),
                    Math.round(node.x() * CELL_X), Math.round(node.y() * CELL_Y), visibleParent));
            // Only a displayed node becomes the parent passed down, so connectors skip hidden
            // levels.
            parentForChildren = node;
        }
        // Hidden nodes are transparent: their visible descendants hang
        // off the nearest visible ancestor.
        for (AdvancementNode child : node.children()) {
            collect(child, parentForChildren, out);
        }
    }

    /**
     * Clearing the selection lets the next update pick the first category again.
     */
    @Override public void onAdvancementsCleared() { categories.clear(); selected = null; }
    /**
     * A tab equal to the current selection is ignored, so echoes of our own `select` do not snap
     * the user's pan back to centre.
     */
    @Override public void onSelectedTabChanged(@Nullable AdvancementHolder tab) {
        if (tab != null && !tab.equals(selected)) {
            selected = tab;
            centered = false;
        }
    }

    /**
     * The selection changes locally first, then is pushed to `ClientAdvancements`; centring is
     * reset so the new tree opens centred.
     */
    private void select(AdvancementHolder root) {
        selected = root;
        centered = false;
        advancements.setSelectedTab(root, true);
    }

    /**
     * Null when no progress is recorded for the node; `done` treats that as not earned.
     */
    @Nullable private AdvancementProgress progress(AdvancementNode node) {
        return advancements.progress().get(node.holder());
    }

    private boolean done(AdvancementNode node) {
        AdvancementProgress p = progress(node);
        return p != null && p.isDone();
    }

    /**
     * The selected category, or the first one when the selection matches none. It is null only
     * when there are no categories.
     */
    @Nullable
    private Category current() {
        for (Category c : categories) {
            if (c.root().holder().equals(selected)) return c;
        }
        return categories.isEmpty() ? null : categories.getFirst();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        Theme.shadow(g, win.x0(), win.y0(), win.x1(), win.y1(), 0xB0);
        Theme.panelLarge(g, win.x0(), win.y0(), win.x1(), win.y1(), 0xA60C0C10);
        Theme.ringLarge(g, win.x0(), win.y0(), win.x1(), win.y1(), 0x1FFFFFFF);
        Theme.icon(g, "galtevik", win.x0() + 11, win.y0() + 8, 14, Theme.BRAND_LIGHT);
        Component logo = Theme.bold("GALTEVIK");
        Theme.text(g, logo, win.x0() + 29, win.y0() + 11, 0xFFF4F4F8);
        int tx = win.x0() + 29 + Theme.width(logo) + 14;
        Component title = Theme.bold("Postępy");
        Theme.text(g, title, tx, win.y0() + 11, 0xFFF4F4F8);
        // Totals are recounted over every category on each frame, so they follow progress updates
        // without caching.
        int all = 0, got = 0;
        for (Category c : categories) {
            for (Node n : c.nodes()) {
                all++;
                if (done(n.node())) got++;
            }
        }
        Theme.small(g, Theme.ui(got + " / " + all + " zdobytych"), tx + Theme.width(title) + 8,
                win.y0() + 12, 0xFF74747C, 0.8f);
        Theme.hairline(g, win.x0() + 1, win.x1() - 1, win.top(), 0x14FFFFFF);
        if (search != null) {
            int sx0 = search.getX() - 18;
            int sx1 = search.getX() + search.getWidth() + 6;
            int sy = win.y0() + 6;
            Theme.pill(g, sx0, sy, sx1, sy + 18, 0xA0000000);
            Theme.pillRing(g, sx0, sy, sx1, sy + 18, search.isFocused()
                    ? Theme.withAlpha(Theme.BRAND, 0.5f) : 0x1FFFFFFF);
            Theme.icon(g, "search", sx0 + 6, sy + 4, 9, 0xFF74747C);
        }

        // Drawing order matters: the column, then the canvas, then widgets through `super`, and
        // the tooltip last so it sits above everything.
        categories(g, mouseX, mouseY);
        Category cat = current();
        @Nullable Node hovered = cat != null ? tree(g, cat, mouseX, mouseY) : null;
        if (cat == null) {
            Theme.centered(g, Theme.ui(Component.translatable("advancements.empty")),
                    (canX0 + canX1) / 2, (canY0 + canY1) / 2, 0xFF74747C);
        }

        super.extractRenderState(g, mouseX, mouseY, a);
        if (hovered != null) tooltip(g, hovered, mouseX, mouseY);
    }

    private void categories(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int y = win.top() + 8;
        Category cur = current();
        for (Category c : categories) {
            // Rows are 30px tall with a 33px stride and stop once a row would cross 6px above the
            // bottom edge. `mouseClicked` repeats this exact geometry for hit testing.
            if (y + 30 > win.y1() - 6) break;
            int total = c.nodes().size();
            int got = 0;
            for (Node n : c.nodes()) if (done(n.node())) got++;
            boolean on = c == cur;
            boolean hover = mouseX >= colX0 && mouseX < colX1 && mouseY >= y && mouseY < y + 30;
            if (on || hover) {
                Theme.panel(g, colX0, y, colX1, y + 30,
                        on ? Theme.withAlpha(Theme.BRAND, 0.20f) : 0x12FFFFFF);
            }
            Theme.panel(g, colX0 + 4, y + 5, colX0 + 24, y + 25, 0x14FFFFFF);
            g.item(c.icon(), colX0 + 6, y + 7);
            int lx = colX0 + 30;
            int lw = colX1 - 6 - lx;
            Theme.text(g, Theme.fit(c.display().title().getString(), lw, 1f, true), lx, y + 4,
                    on ? 0xFFFFFFFF : 0xFFF4F4F8);
            Theme.small(g, Theme.ui(got + " / " + total), lx, y + 14, 0xFF74747C, 0.68f);
            Theme.pill(g, lx, y + 22, lx + lw, y + 25, 0x14FFFFFF);
            // The bar grows in proportion: lw = 100 with 3 of 8 earned gives round(37.5) = 38px.
            // The gradient is skipped under 3px.
            int fill = total == 0 ? 0 : Math.round((float) (lw * got) / total);
            if (fill >= 3) Theme.horizontalGradient(g, lx + 1, y + 22, lx + fill, y + 25, Theme.BRAND, 0xFFFF7A45);
            y += 33;
        }
    }

    @Nullable
    private Node tree(GuiGraphicsExtractor g, Category cat, int mouseX, int mouseY) {
        Theme.panel(g, canX0, canY0, canX1, canY1, 0x8C050507);
        Theme.ring(g, canX0, canY0, canX1, canY1, 0x12FFFFFF);
        // The bounds are taken over node top-left corners; the list is never empty because the
        // root is always in it.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (Node n : cat.nodes()) {
            minX = Math.min(minX, n.gx()); minY = Math.min(minY, n.gy());
            maxX = Math.max(maxX, n.gx()); maxY = Math.max(maxY, n.gy());
        }
        // NODE is added because the maxima are top-left corners. The view leaves a 12px margin on
        // each side of the canvas.
        int treeW = maxX - minX + NODE;
        int treeH = maxY - minY + NODE;
        int viewW = canX1 - canX0 - 24;
        int viewH = canY1 - canY0 - 24;
        // On the first draw after a selection, a tree that fits is centred, and a larger one
        // starts with its top-left node at the margin.
        if (!centered) {
            panX = treeW < viewW ? (viewW - treeW) / 2.0 - minX : -minX;
            panY = treeH < viewH ? (viewH - treeH) / 2.0 - minY : -minY;
            centered = true;
        }
        // Every frame, a tree that fits is held centred whatever the drag. Otherwise the pan is
        // clamped so neither edge passes its margin: minX 0, maxX 300 and viewW 200 allow panX
        // from -122 to 0.
        panX = treeW < viewW ? (viewW - treeW) / 2.0 - minX
                : Math.max(Math.min(panX, -minX), viewW - maxX - NODE);
        panY = treeH < viewH ? (viewH - treeH) / 2.0 - minY
                : Math.max(Math.min(panY, -minY), viewH - maxY - NODE);
        int ox = canX0 + 12 + (int) Math.round(panX);
        int oy = canY0 + 12 + (int) Math.round(panY);

        // The query is trimmed and lower-cased. When empty, nothing is highlighted or dimmed.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        // The clip is inset by 1px so nodes and connectors never paint over the canvas ring.
        g.enableScissor(canX0 + 1, canY0 + 1, canX1 - 1, canY1 - 1);

        // Right-angle connectors: from the parent's centre across to the
        // midpoint, then vertically, then across to the child's centre.
        for (Node n : cat.nodes()) {
            if (n.parent() == null) continue;
            // Parents are looked up by identity with a scan of the category, once per connector.
            Node p = find(cat, n.parent());
            if (p == null) continue;
            // A connector is green when the child it leads to is earned.
            int color = done(n.node()) ? 0xA04ADE80 : 0x30FFFFFF;
            int px = ox + p.gx() + NODE / 2, py = oy + p.gy() + NODE / 2;
            int cx = ox + n.gx() + NODE / 2, cy = oy + n.gy() + NODE / 2;
            // Each segment is 2px thick. The +1 on the far end makes each fill include its end
            // pixel, so the three segments meet at the corners.
            int mx = px + (cx - px) / 2;
            g.fill(Math.min(px, mx), py - 1, Math.max(px, mx) + 1, py + 1, color);
            g.fill(mx - 1, Math.min(py, cy), mx + 1, Math.max(py, cy) + 1, color);
            g.fill(Math.min(mx, cx), cy - 1, Math.max(mx, cx) + 1, cy + 1, color);
        }

        Node hovered = null;
        for (Node n : cat.nodes()) {
            int x = ox + n.gx();
            int y = oy + n.gy();
            // Only nodes wholly outside the canvas are skipped; partly visible ones are drawn and
            // clipped.
            if (x + NODE < canX0 || x > canX1 || y + NODE < canY0 || y > canY1) continue;
            boolean got = done(n.node());
            // Hover also requires the pointer inside the canvas, so a clipped node part hidden
            // outside it never shows a tooltip.
            boolean hover = mouseX >= x && mouseX < x + NODE && mouseY >= y && mouseY < y + NODE
                    && mouseX >= canX0 && mouseX < canX1 && mouseY >= canY0 && mouseY < canY1;
            boolean match = !q.isEmpty() && n.display().title().getString().toLowerCase(Locale.ROOT).contains(q);
            boolean dim = !q.isEmpty() && !match;
            if (hover) hovered = n;
            // Ring colour priority is hover or match in the brand colour, then earned in green,
            // then a faint outline.
            int ring = hover || match ? Theme.BRAND
                    : got ? 0xFF4ADE80 : 0x40FFFFFF;
            int fill = got ? 0xF0102016 : 0xF014141A;
            AdvancementType type = n.display().type();
            if (got) Theme.shadow(g, x - 1, y - 1, x + NODE + 1, y + NODE + 1, 0x40);
            // Tasks are pills with an extra inner ring when earned, hovered or matched, and goals
            // are square panels. Any other type becomes an 18px square rotated 45° about the cell
            // centre, with a violet ring when earned.
            if (type == AdvancementType.TASK) {
                Theme.pill(g, x, y, x + NODE, y + NODE, fill);
                Theme.pillRing(g, x, y, x + NODE, y + NODE, ring);
                if (got || hover || match) {
                    Theme.pillRing(g, x + 1, y + 1, x + NODE - 1, y + NODE - 1, Theme.withAlpha(ring, 0.6f));
                }
            } else if (type == AdvancementType.GOAL) {
                Theme.panel(g, x, y, x + NODE, y + NODE, fill);
                Theme.ring(g, x, y, x + NODE, y + NODE, ring);
            } else {
                Matrix3x2fStack pose = g.pose();
                pose.pushMatrix();
                pose.translate(x + NODE / 2f, y + NODE / 2f);
                pose.rotate((float) Math.toRadians(45));
                int r = 9;
                g.fill(-r, -r, r, r, fill);
                Theme.ring(g, -r, -r, r, r, got ? 0xFFA78BFA : ring);
                pose.popMatrix();
            }
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            // The item icon is drawn inset 3px inside the 22px cell.
            pose.translate(x + 3, y + 3);
            g.item(n.icon(), 0, 0);
            pose.popMatrix();
            // The dimming veil goes on after the icon so non-matching nodes are covered entirely.
            if (dim) Theme.pill(g, x, y, x + NODE, y + NODE, 0xB0050507);
        }
        g.disableScissor();
        Theme.small(g, Theme.ui("Przeciągnij, żeby przesunąć · kółko przewija · ● zdobyte · ◆ wyzwanie"),
                canX0 + 6, canY1 - 10, 0xFF74747C, 0.62f);
        return hovered;
    }

    @Nullable
    private static Node find(Category cat, AdvancementNode node) {
        for (Node n : cat.nodes()) if (n.node() == node) return n;
        return null;
    }

    /**
     * Draws a hovered node's card beside the pointer: title, an "earned" mark with the kind, the
     * wrapped description, and a progress bar for advancements with several requirements.
     */
    private void tooltip(GuiGraphicsExtractor g, Node n, int mouseX, int mouseY) {
        AdvancementProgress p = progress(n.node());
        boolean got = p != null && p.isDone();
        Component title = Theme.bold(n.display().title());
        String type = switch (n.display().type()) {
            case GOAL -> "cel";
            case CHALLENGE -> "wyzwanie";
            default -> "postęp";
        };
        // Width follows the title, clamped to 140..220. The description is drawn at 0.8 scale, so
        // it wraps at the inner width divided by 0.8: w = 140 gives 155 unscaled pixels.
        int w = Math.max(140, Math.min(220, Theme.width(title) + 20));
        List<FormattedCharSequence> desc = this.font.split(
                Theme.ui(n.display().description()), (int) ((w - 16) / 0.8f));
        int reqs = n.node().advancement().requirements().size();
        boolean bar = reqs > 1 && p != null;
        // Height is 22 for the title block, 8 per description line, 16 for the bar and 6 of bottom
        // padding.
        int h = 22 + desc.size() * 8 + (bar ? 16 : 0) + 6;
        int x = mouseX + 12;
        int y = mouseY - 6;
        // The card flips to the left of the pointer when it would pass the right edge, and is kept
        // vertically within 4px of the screen edges.
        if (x + w > this.width - 4) x = mouseX - 12 - w;
        y = Math.max(4, Math.min(y, this.height - h - 4));
        Theme.shadow(g, x, y, x + w, y + h, 0xA0);
        Theme.panelLarge(g, x, y, x + w, y + h, 0xF20B0B0E);
        Theme.ringLarge(g, x, y, x + w, y + h, got ? Theme.withAlpha(0xFF4ADE80, 0.5f) : 0x24FFFFFF);
        Theme.text(g, title, x + 8, y + 6, 0xFFF4F4F8);
        Theme.small(g, Theme.ui((got ? "zdobyte · " : "") + type), x + 8, y + 16,
                got ? 0xFF4ADE80 : 0xFF74747C, 0.68f);
        int ty = y + 25;
        Matrix3x2fStack pose = g.pose();
        for (FormattedCharSequence line : desc) {
            pose.pushMatrix();
            pose.translate(x + 8, ty);
            pose.scale(0.8f, 0.8f);
            g.text(this.font, line, 0, 0, 0xFFA3A3AB, false);
            pose.popMatrix();
            ty += 8;
        }
        if (bar) {
            int bx0 = x + 8;
            int bx1 = x + w - 8;
            int by = ty + 3;
            Theme.pill(g, bx0, by, bx1, by + 4, 0x18FFFFFF);
            // The bar fill is the inner width times the completed fraction: 124px at 50% gives 62.
            // The gradient is skipped under 4px.
            int fill = Math.round((bx1 - bx0) * p.getPercent());
            if (fill >= 4) Theme.horizontalGradient(g, bx0 + 1, by, bx0 + fill, by + 4, Theme.BRAND, 0xFFFF7A45);
            Component text = p.getProgressText();
            if (text != null) Theme.small(g, Theme.ui(text), bx0, by + 6, 0xFF74747C, 0.65f);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the search box get the click first; then category rows are tested with
        // the same geometry that `categories` draws.
        if (super.mouseClicked(event, doubleClick)) return true;
        double mx = event.x(), my = event.y();
        int y = win.top() + 8;
        for (Category c : categories) {
            if (y + 30 > win.y1() - 6) break;
            if (mx >= colX0 && mx < colX1 && my >= y && my < y + 30) {
                select(c.root().holder());
                return true;
            }
            y += 33;
        }
        // A press starts a drag only inside the canvas. Clicks elsewhere return false and stay
        // unhandled.
        dragging = mx >= canX0 && mx < canX1 && my >= canY0 && my < canY1;
        return dragging;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!dragging) return super.mouseDragged(event, dx, dy);
        // Raw deltas are added freely here, because the next `tree` call clamps or recentres them.
        panX += dx;
        panY += dy;
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        // The plain wheel pans vertically. Shift or a horizontal wheel pans sideways, at 16px per
        // step, and scrolling is always consumed.
        if (!this.minecraft.hasShiftDown() && sx == 0) {
            panY += sy * 16;
        } else {
            panX += (sx != 0 ? sx : sy) * 16;
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The advancements key closes the screen unless the search box is focused, so typing that
        // letter into the search does not close it.
        if (this.minecraft.options.keyAdvancements.matches(event)
                && (search == null || !search.isFocused())) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Goes back to the screen this was opened from, which may be null.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
