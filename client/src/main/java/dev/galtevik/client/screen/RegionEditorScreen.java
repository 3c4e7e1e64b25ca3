/*
 * Builds a WorldGuard region panel whose layout is computed in init and reused by drawing and
 * click handling. init sizes the window, asks the server for nearby regions and for the selected
 * region's details, and creates the detail widgets only when details for that selection are
 * already present. tick polls the server and calls rebuildWidgets, which reruns init, whenever a
 * reply with a different receivedAt arrives. The shared geometry fields (detailX, flagsY, peopleY)
 * and the chips helper let extractRenderState and mouseClicked compute identical rectangles. Every
 * mutation goes through edit, which sends an action name and a JSON filler for the static selected
 * id.
 */
package dev.galtevik.client.screen;

import com.google.gson.JsonObject;

import dev.galtevik.client.build.RegionsView;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;
import dev.galtevik.client.worldedit.WorldEditCui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * WorldGuard region browser/editor: a list of nearby regions and, for the
 * selected one, its flags (click cycles allow -> deny -> clear), greeting and
 * farewell messages, owners/members with add + x, teleport, priority,
 * re-define from the WorldEdit selection, create from the selection, and
 * two-click delete. Editing needs the regions edit permission.
 */
public class RegionEditorScreen extends Screen {

    /**
     * Layout metrics in GUI pixels. List rows, flag cells and people chips are all CHIP_H tall and
     * stack with a stride of CHIP_H + 2 (15 px), except people rows, which use CHIP_H + 4.
     */
    private static final int PAD = 10;
    private static final int ROW = 16;
    private static final int GAP = 3;
    private static final int LIST_W = 130;
    private static final int LINE = 13;
    private static final int CHIP_H = 13;

    /** Flag ids with their display labels, shown as the flags grid. */
    private static final String[][] FLAGS = {
        {"build", "Budowanie"}, {"block-break", "Niszczenie"}, {"block-place", "Stawianie"},
        {"use", "Używanie"}, {"interact", "Interakcje"}, {"chest-access", "Skrzynie"},
        {"pvp", "PvP"}, {"mob-spawning", "Moby"}, {"mob-damage", "Obrażenia od mobów"},
        {"creeper-explosion", "Creepery"}, {"tnt", "TNT"}, {"other-explosion", "Wybuchy"},
        {"fire-spread", "Ogień"}, {"lava-fire", "Ogień z lawy"}, {"lightning", "Pioruny"},
        {"entry", "Wejście"}, {"exit", "Wyjście"}, {"item-drop", "Wyrzucanie"},
        {"item-pickup", "Podnoszenie"}, {"fall-damage", "Obrażenia z upadku"},
        {"invincible", "Nieśmiertelność"}, {"enderpearl", "Perły"},
        {"vehicle-place", "Pojazdy"}, {"leaf-decay", "Opadanie liści"},
    };

    /** Survives re-opening the screen. */
    private static @Nullable String selected;

    /**
     * Screen restored by onClose; null closes the GUI entirely.
     */
    private final @Nullable Screen parent;
    /**
     * Window bounds and the detail column's left edge are recomputed on every init, so a resize
     * moves all geometry together.
     */
    private int x0, y0, x1, y1, detailX;
    /**
     * Top of the flag grid and of the people section. They are written only when init got details,
     * and are read only when shown is non-null.
     */
    private int flagsY, peopleY;
    /**
     * Each stays null when init did not create it, either for lack of the edit permission or
     * because no details were present.
     */
    private @Nullable EditBox newName, greeting, farewell, person;
    /**
     * Snapshot of details() taken at init. Rendering draws from it so the drawing matches the
     * widgets that were built, and tick compares the live value against it.
     */
    private GalteVikServer.@Nullable RegionDetails shown;
    /**
     * Millisecond time of the first delete click; 0 means disarmed.
     */
    private long deleteArmedAt;
    /**
     * Index of the first visible list row.
     */
    private int listScroll;
    /** The region whose details this screen last asked for; rebuilds ask only for another one. */
    private @Nullable String asked;

    public RegionEditorScreen(@Nullable Screen parent) {
        super(Component.literal("Regiony WorldGuard"));
        this.parent = parent;
    }

    /**
     * Read live on each call, so the status line and hover effects follow permission changes at
     * once, while editing widgets change only on the next rebuild.
     */
    private boolean canEdit() { return GalteVikServer.permissions().regionsEdit(); }

    /** Details only count for the selected region - a stale cached reply under
     * a switched selection shows the loading state instead of the wrong region. */
    private GalteVikServer.@Nullable RegionDetails details() {
        // The id match ignores case. A reply with missing() set is treated the same as no reply.
        GalteVikServer.RegionDetails d = GalteVikServer.regionDetails();
        return d != null && selected != null && d.id().equalsIgnoreCase(selected) && !d.missing() ? d : null;
    }

    @Override
    protected void init() {
        // The window is capped at 580x320 and otherwise leaves 4 px on each side. For example, a
        // 480-wide screen gives w = 472 and x0 = 4.
        int w = Math.min(this.width - 8, 580);
        int h = Math.min(this.height - 8, 320);
        this.x0 = (this.width - w) / 2;
        this.y0 = (this.height - h) / 2;
        this.x1 = this.x0 + w;
        this.y1 = this.y0 + h;
        // The detail column starts 152 px right of x0 (10 + 130 + 10 + 2), just past the list
        // column.
        this.detailX = this.x0 + PAD + LIST_W + PAD + 2;

        GalteVikServer.requestRegions();
        // The default selection is the first region the player is inside, else the first listed.
        // The static field then keeps it across reopenings.
        if (selected == null && !GalteVikServer.regions().isEmpty()) selected = this.insideOrFirst();
        // The assignment inside the call records what was asked, so rebuilds triggered by new
        // replies do not request the same region again. A list click changes selected, and the
        // rebuild then asks for the new id.
        if (selected != null && !selected.equals(this.asked)) GalteVikServer.requestRegionInfo(this.asked = selected);
        this.shown = this.details();

        // Left-bottom: create-from-selection
        if (this.canEdit()) {
            // The name box sits one row plus a gap above the create button, which is pinned to the
            // bottom pad.
            int by = this.y1 - PAD - ROW * 2 - GAP;
            this.newName = this.addRenderableWidget(
                    new EditBox(this.font, this.x0 + PAD, by, LIST_W, ROW, Component.literal("Nazwa")));
            this.newName.setMaxLength(64);
            this.newName.setHint(Component.literal("nazwa nowego regionu"));
            this.addRenderableWidget(this.button(this.x0 + PAD, this.y1 - PAD - ROW, LIST_W,
                    "Nowy z zaznaczenia WE", GalteVikButton.Style.PRIMARY, () -> {
                        String id = this.newName.getValue().trim();
                        if (id.isEmpty()) return;
                        // Selecting the new id makes details() return null on the next tick. That
                        // differs from shown, so tick rebuilds, and init then requests info for
                        // the new id.
                        selected = id;
                        // The reply is not inspected here; the result appears through the toast in
                        // extractRenderState.
                        GalteVikServer.regionEdit(id, "create", j -> { });
                        this.newName.setValue("");
                    }));
        }

        this.addRenderableWidget(this.button(this.x1 - PAD - 70, this.y1 - PAD - ROW, 70,
                "Gotowe", GalteVikButton.Style.GHOST, this::onClose));

        // Without details, the screen has only the list, the create controls and Gotowe.
        GalteVikServer.RegionDetails d = this.shown;
        if (d == null) return;

        int dw = this.x1 - PAD - this.detailX;
        int y = this.y0 + 44;

        // action row: teleport always, the other edits only with the edit permission
        int bw = (dw - GAP * 4) / 5;
        // Five equal slots with four gaps. At full width dw = 580 - 10 - 152 = 418, so bw = (418 -
        // 12) / 5 = 81.
        this.addRenderableWidget(this.button(this.detailX, y, bw, "Teleport",
                GalteVikButton.Style.SECONDARY, () -> this.edit("teleport", j -> { })));
        if (this.canEdit()) {
            // d.priority() is the value captured when this panel was built. A newer reply rebuilds
            // the panel and captures the new value.
            this.addRenderableWidget(this.button(this.detailX + (bw + GAP), y, bw, "Priorytet \u2212",
                    GalteVikButton.Style.SECONDARY,
                    () -> this.edit("priority", j -> j.addProperty("priority", d.priority() - 1))));
            this.addRenderableWidget(this.button(this.detailX + 2 * (bw + GAP), y, bw, "Priorytet +",
                    GalteVikButton.Style.SECONDARY,
                    () -> this.edit("priority", j -> j.addProperty("priority", d.priority() + 1))));
            this.addRenderableWidget(this.button(this.detailX + 3 * (bw + GAP), y, bw, "Obszar z WE",
                    GalteVikButton.Style.SECONDARY, () -> this.edit("redefine", j -> { })));
            this.addRenderableWidget(this.button(this.detailX + 4 * (bw + GAP), y, bw, "Usu\u0144",
                    GalteVikButton.Style.SECONDARY, () -> {
                        // Two-click delete: a second click within 4000 ms sends the request, and
                        // any later click re-arms instead. For example, an arm at 10000 then a
                        // click at 12500 deletes. Clearing selected leads to a rebuild in which
                        // init picks insideOrFirst again if the list is not empty.
                        if (Util.getMillis() - this.deleteArmedAt < 4000) {
                            this.edit("delete", j -> { });
                            selected = null;
                            this.deleteArmedAt = 0;
                        } else {
                            this.deleteArmedAt = Util.getMillis();
                        }
                    }));
        }

        // flags grid geometry (rendered and hit-tested from the same place)
        this.flagsY = y + ROW + 16;
        // Ceiling division for the grid's row count. With 24 flags and 4 columns that is 6 rows,
        // so the messages start 6 * 15 + 8 px below flagsY.
        int flagRows = (FLAGS.length + this.flagCols() - 1) / this.flagCols();
        y = this.flagsY + flagRows * (CHIP_H + 2) + GAP * 2 + 2;

        // greeting and farewell messages
        int labelW = 58;
        // The box fills what remains after the 58 px label column and the 50 px save button. At dw
        // = 418 that is 418 - 58 - 50 - 3 = 307.
        int boxW = dw - labelW - 50 - GAP;
        this.greeting = this.addRenderableWidget(
                new EditBox(this.font, this.detailX + labelW, y, boxW, ROW, Component.literal("Powitanie")));
        this.greeting.setMaxLength(200);
        // Section signs become '&' so colour codes are editable as plain text. The save button
        // sends the box text exactly as typed.
        this.greeting.setValue(d.flags().getOrDefault("greeting", "").replace('\u00A7', '&'));
        // Read-only viewers still see the message but cannot type.
        this.greeting.setEditable(this.canEdit());
        if (this.canEdit()) {
            this.addRenderableWidget(this.button(this.detailX + labelW + boxW + GAP, y, 50, "Zapisz",
                    GalteVikButton.Style.SECONDARY, () -> this.edit("flag", j -> {
                        j.addProperty("flag", "greeting");
                        j.addProperty("value", this.greeting.getValue());
                    })));
        }
        // The farewell row sits directly below the greeting row with a 3 px gap.
        y += ROW + 3;
        this.farewell = this.addRenderableWidget(
                new EditBox(this.font, this.detailX + labelW, y, boxW, ROW, Component.literal("Po\u017cegnanie")));
        this.farewell.setMaxLength(200);
        this.farewell.setValue(d.flags().getOrDefault("farewell", "").replace('\u00A7', '&'));
        this.farewell.setEditable(this.canEdit());
        if (this.canEdit()) {
            this.addRenderableWidget(this.button(this.detailX + labelW + boxW + GAP, y, 50, "Zapisz",
                    GalteVikButton.Style.SECONDARY, () -> this.edit("flag", j -> {
                        j.addProperty("flag", "farewell");
                        j.addProperty("value", this.farewell.getValue());
                    })));
        }
        // The extra 14 px leaves room for the people heading drawn at peopleY.
        y += ROW + 14;
        this.peopleY = y;

        // owners/members add-row pinned at the bottom
        if (this.canEdit()) {
            // The nick box takes whatever remains after two 74 px buttons and 70 px kept clear for
            // Gotowe. At dw = 418 that is 418 - 154 - 70 - 3 = 191.
            int pbw = 74;
            int py = this.y1 - PAD - ROW;
            this.person = this.addRenderableWidget(new EditBox(this.font, this.detailX, py,
                    dw - 2 * (pbw + GAP) - 70 - GAP, ROW, Component.literal("Gracz")));
            // Limited to 16 characters.
            this.person.setMaxLength(16);
            this.person.setHint(Component.literal("nick gracza"));
            int bx = this.detailX + this.person.getWidth() + GAP;
            this.addRenderableWidget(this.button(bx, py, pbw, "+ W\u0142a\u015bciciel",
                    GalteVikButton.Style.SECONDARY, () -> this.addPerson("owner_add")));
            this.addRenderableWidget(this.button(bx + pbw + GAP, py, pbw, "+ Cz\u0142onek",
                    GalteVikButton.Style.SECONDARY, () -> this.addPerson("member_add")));
        }
    }

    /**
     * Roughly one column per 100 px of detail width, never fewer than 2. init, rendering and
     * hit-testing all call it, so the grid stays consistent. At dw = 418 it gives 4.
     */
    private int flagCols() { return Math.max(2, (this.x1 - PAD - this.detailX) / 100); }

    /**
     * Needs a non-empty list because getFirst() would throw otherwise; init checks isEmpty before
     * calling.
     */
    private String insideOrFirst() {
        for (GalteVikServer.Region r : GalteVikServer.regions()) {
            if (r.inside()) return r.id();
        }
        return GalteVikServer.regions().getFirst().id();
    }

    // ------------------------------------------------------------ mutation

    private void addPerson(String action) {
        // A blank box sends nothing; otherwise surrounding spaces are trimmed.
        if (this.person == null || this.person.getValue().isBlank()) return;
        String name = this.person.getValue().trim();
        this.edit(action, j -> j.addProperty("player", name));
        // The box clears as soon as the request is sent, whatever the server answers.
        this.person.setValue("");
    }

    private void edit(String action, Consumer<JsonObject> extra) {
        // Does nothing without a selection. It always targets selected, even if shown still holds
        // another region's reply.
        if (selected != null) GalteVikServer.regionEdit(selected, action, extra);
    }

    private GalteVikButton button(int x, int y, int w, String label, GalteVikButton.Style style,
                                  Runnable run) {
        // Every button is ROW tall, and the press handler ignores the button argument.
        return new GalteVikButton(x, y, w, ROW, Component.literal(label), style, b -> run.run());
    }

    // ------------------------------------------------------------ live data

    @Override
    public void tick() {
        // Asks for the region list on every tick, so the left column stays current.
        GalteVikServer.requestRegions();
        GalteVikServer.RegionDetails d = this.details();
        // A rebuild happens when a reply appears or disappears, or when its receivedAt changes. A
        // different object carrying the same receivedAt does not rebuild.
        if (d != this.shown && (d == null || this.shown == null
                || d.receivedAt() != this.shown.receivedAt())) {
            // New details rebuild the panel; a focused greeting box keeps its text.
            String greetingText = this.greeting != null && this.greeting.isFocused()
                    ? this.greeting.getValue() : null;
            // rebuildWidgets reruns init, which resets every box from the reply and recaptures
            // shown.
            this.rebuildWidgets();
            // Only a focused greeting box survives the rebuild. The farewell, name and nick boxes
            // take fresh values.
            if (greetingText != null && this.greeting != null) this.greeting.setValue(greetingText);
        }
    }

    /** Nearby regions as reported by the server. */
    private List<GalteVikServer.Region> list() {
        return GalteVikServer.regions();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // List hit-testing mirrors rendering: rows start at y0 + 34 with a 15 px stride, each 14
        // px tall and LIST_W wide.
        int ly = this.y0 + 34;
        List<GalteVikServer.Region> regions = this.list();
        int visible = this.listRows();
        for (int i = this.listScroll; i < Math.min(regions.size(), this.listScroll + visible); i++) {
            int y = ly + (i - this.listScroll) * (CHIP_H + 2);
            if (mx >= this.x0 + PAD && mx < this.x0 + PAD + LIST_W && my >= y && my < y + CHIP_H + 1) {
                // Picking a row disarms delete and rebuilds. The rebuild requests details for the
                // new id and shows the loading text until they arrive.
                selected = regions.get(i).id();
                this.deleteArmedAt = 0;
                this.rebuildWidgets();
                return true;
            }
        }

        GalteVikServer.RegionDetails d = this.shown;
        // Viewers without the edit permission get no flag or chip hit-testing; their clicks fall
        // through to the widgets.
        if (d != null && this.canEdit()) {
            // flag cells: click cycles allow -> deny -> clear
            int cols = this.flagCols();
            // Cell width is the detail width minus the gaps, shared equally. At 418 px with 4
            // columns that is (418 - 9) / 4 = 102.
            int cw = (this.x1 - PAD - this.detailX - (cols - 1) * GAP) / cols;
            for (int i = 0; i < FLAGS.length; i++) {
                int x = this.detailX + (i % cols) * (cw + GAP);
                int y = this.flagsY + (i / cols) * (CHIP_H + 2);
                if (mx >= x && mx < x + cw && my >= y && my < y + CHIP_H) {
                    String flag = FLAGS[i][0];
                    String now = d.flags().get(flag);
                    // Cycle: an unset flag sends allow, allow sends deny, and any other value,
                    // deny included, sends an empty string.
                    String next = now == null ? "allow" : (now.equals("allow") ? "deny" : "");
                    this.edit("flag", j -> {
                        j.addProperty("flag", flag);
                        j.addProperty("value", next);
                    });
                    return true;
                }
            }
            // member chips: x button removes the person
            for (Chip chip : this.chips(d)) {
                // The remove zone is the rightmost 9 px of a chip, where the x is drawn.
                if (mx >= chip.x1 - 9 && mx < chip.x1 && my >= chip.y && my < chip.y + CHIP_H) {
                    this.edit(chip.owner ? "owner_remove" : "member_remove",
                            j -> j.addProperty("player", chip.name));
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling applies only left of the list's right edge. It moves one row per notch
        // (scrolling up lowers the index) and is clamped to 0..size - rows.
        if (mx < this.x0 + PAD + LIST_W) {
            this.listScroll = Math.max(0, Math.min(
                    Math.max(0, this.list().size() - this.listRows()),
                    this.listScroll - (int) Math.signum(sy)));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    private int listRows() {
        // When editable, the list stops above the create controls; otherwise it stops 8 px above
        // Gotowe. With h = 320, rows = (259 - 34) / 15 = 15 when editable, else (286 - 34) / 15 =
        // 16, never fewer than 1.
        int bottom = this.canEdit() ? this.y1 - PAD - ROW * 2 - GAP - ROW : this.y1 - PAD - ROW - 8;
        return Math.max(1, (bottom - (this.y0 + 34)) / (CHIP_H + 2));
    }

    /** Laid-out member/owner chips for hit-testing and rendering alike. */
    private record Chip(String name, boolean owner, int x0, int x1, int y) { }

    private List<Chip> chips(GalteVikServer.RegionDetails d) {
        // Two passes, owners on the first row and members on the second, each starting 70 px in,
        // past its label.
        List<Chip> out = new ArrayList<>();
        int maxX = this.x1 - PAD;
        int y = this.peopleY + 10;
        for (int pass = 0; pass < 2; pass++) {
            boolean owner = pass == 0;
            int x = this.detailX + 70;
            for (String name : (owner ? d.owners() : d.members())) {
                // Each chip is the text width plus 10 px of padding, plus 10 more for the x when
                // editing is allowed.
                int w = this.font.width(name) + (this.canEdit() ? 10 + 10 : 10);
                // A name that would overflow ends its row, so it and any names after it get no
                // chip.
                if (x + w > maxX) break;
                out.add(new Chip(name, owner, x, x + w, y));
                x += w + GAP;
            }
            // The members row sits CHIP_H + 4 below the owners row, matching the labels drawn in
            // extractRenderState.
            y += CHIP_H + 4;
        }
        return out;
    }

    // ----------------------------------------------------------- rendering

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.background(this, g, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.dialog(g, this.x0, this.y0, this.x1, this.y1,
                "layers", Theme.bold(this.title), this.x0 + PAD, this.y0 + 9);

        // With a WorldEdit selection, the status shows its size as three axis lengths.
        String sel = WorldEditCui.hasSelection() && WorldEditCui.size() != null
                ? "zaznaczenie WE " + WorldEditCui.size()[0] + "\u00d7" + WorldEditCui.size()[1]
                + "\u00d7" + WorldEditCui.size()[2] : "brak zaznaczenia WE";
        Component status = Theme.ui(this.canEdit() ? sel
                : "tylko podgl\u0105d - brak galtevik.admin.regions.edit");
        // The text is right-aligned at 0.75 scale, so its unscaled width is multiplied by 0.75.
        Theme.small(g, status, this.x1 - PAD - (int) (Theme.width(status) * 0.75f),
                this.y0 + 11, 0xFF74747C, 0.75f);

        // left column - nearby regions
        Theme.small(g, Theme.bold("W POBLI\u017bU (" + this.list().size() + ")"),
                this.x0 + PAD, this.y0 + 25, 0xFF74747C, 0.75f);
        List<GalteVikServer.Region> regions = this.list();
        if (regions.isEmpty()) {
            Theme.small(g, Theme.ui("Brak region\u00f3w w promieniu 128 blok\u00f3w"),
                    this.x0 + PAD, this.y0 + 36, 0xFF74747C, 0.75f);
        }
        int ly = this.y0 + 34;
        // Uses the same bounds as mouseClicked, so exactly the clickable rows are drawn.
        for (int i = this.listScroll; i < Math.min(regions.size(), this.listScroll + this.listRows()); i++) {
            GalteVikServer.Region r = regions.get(i);
            int y = ly + (i - this.listScroll) * (CHIP_H + 2);
            // The comparison ignores case, and an empty string stands in when nothing is selected,
            // so no row is highlighted.
            boolean isSelected = r.id().equalsIgnoreCase(selected == null ? "" : selected);
            boolean hover = mouseX >= this.x0 + PAD && mouseX < this.x0 + PAD + LIST_W
                    && mouseY >= y && mouseY < y + CHIP_H + 1;
            Theme.panel(g, this.x0 + PAD, y, this.x0 + PAD + LIST_W, y + CHIP_H + 1,
                    isSelected ? Theme.tint(0x55E8303A) : hover ? 0x22FFFFFF : 0x10FFFFFF);
            Theme.dot(g, this.x0 + PAD + 7, y + 7, 5, RegionsView.color(r.id()));
            Theme.small(g, Theme.fit(r.id(), LIST_W - 18, 0.8f, false),
                    this.x0 + PAD + 13, y + 4, 0xFFF4F4F8, 0.8f);
            // A dot marks a region the player is inside; the text is the priority, right-aligned
            // within the row.
            Component info = Theme.ui((r.inside() ? "\u25cf " : "") + r.priority());
            Theme.small(g, info, this.x0 + PAD + LIST_W - 4 - (int) (Theme.width(info) * 0.7f),
                    y + 4, r.inside() ? 0xFF4ADE80 : 0xFF74747C, 0.7f);
        }

        GalteVikServer.RegionDetails d = this.shown;
        if (d == null) {
            // With no selection, the text asks the user to pick one; otherwise it shows the
            // loading text for the selected id.
            String msg = selected == null ? "Wybierz region z listy"
                    : "Wczytuj\u0119 \u201e" + selected + "\u201d\u2026";
            Theme.text(g, Theme.ui(msg), this.detailX, this.y0 + 36, 0xFFA3A3AB);
        } else {
            // region header + meta
            int sx = d.max()[0] - d.min()[0] + 1;
            // Bounds are inclusive block coordinates, so a size adds 1. For example, min 0 and max
            // 9 give 10.
            int sy = d.max()[1] - d.min()[1] + 1;
            int sz = d.max()[2] - d.min()[2] + 1;
            Theme.text(g, Theme.bold(d.id()), this.detailX, this.y0 + 24,
                    RegionsView.color(d.id()));
            String meta = (d.type().equals("polygon") ? "wielok\u0105t" : "prostopad\u0142o\u015bcian")
                    + " " + sx + "\u00d7" + sy + "\u00d7" + sz + " \u00b7 priorytet "
                    + d.priority() + (d.parent() != null ? " \u00b7 rodzic " + d.parent() : "")
                    + " \u00b7 " + d.min()[0] + " " + d.min()[1] + " " + d.min()[2]
                    + " \u2192 " + d.max()[0] + " " + d.max()[1] + " " + d.max()[2];
            // fit measures unscaled text, so the available width is divided by the 0.75 draw
            // scale.
            Theme.small(g, Theme.fit(meta, (int) ((this.x1 - PAD - this.detailX) / 0.75f),
                    0.75f, false), this.detailX, this.y0 + 34, 0xFFA3A3AB, 0.75f);
            // The warning stays visible for the same 4000 ms window the delete button checks.
            if (Util.getMillis() - this.deleteArmedAt < 4000) {
                Theme.small(g, Theme.ui("Kliknij \u201eUsu\u0144\u201d jeszcze raz, aby usun\u0105\u0107 region"),
                        this.detailX, this.y0 + 44 + ROW + 3, 0xFFF87171, 0.75f);
            }

            // flags grid
            Theme.small(g, Theme.bold("FLAGI - kliknij: brak \u2192 zezw\u00f3l \u2192 zabro\u0144"),
                    this.detailX, this.flagsY - 9, 0xFF74747C, 0.75f);
            int cols = this.flagCols();
            int cw = (this.x1 - PAD - this.detailX - (cols - 1) * GAP) / cols;
            for (int i = 0; i < FLAGS.length; i++) {
                int x = this.detailX + (i % cols) * (cw + GAP);
                int y = this.flagsY + (i / cols) * (CHIP_H + 2);
                String v = d.flags().get(FLAGS[i][0]);
                // Values other than allow or deny are drawn as unset.
                int bg = "allow".equals(v) ? 0x553FA45F : "deny".equals(v) ? 0x66C0353D : 0x12FFFFFF;
                // Hover feedback appears only when a click would act.
                boolean hover = this.canEdit() && mouseX >= x && mouseX < x + cw
                        && mouseY >= y && mouseY < y + CHIP_H;
                Theme.panel(g, x, y, x + cw, y + CHIP_H, hover ? Theme.lerpColor(bg, 0x40FFFFFF, 0.4f) : bg);
                // The label is fitted into the cell width minus 30 px kept for the state text.
                Theme.small(g, Theme.fit(FLAGS[i][1], (int) ((cw - 30) / 0.7f), 0.7f, false),
                        x + 4, y + 4, 0xFFF4F4F8, 0.7f);
                Component state = Theme.ui("allow".equals(v) ? "TAK" : "deny".equals(v) ? "NIE" : "-");
                Theme.small(g, state, x + cw - 4 - (int) (Theme.width(state) * 0.7f), y + 4,
                        "allow".equals(v) ? 0xFF4ADE80 : "deny".equals(v) ? 0xFFF87171 : 0xFF74747C, 0.7f);
            }

            // message labels
            if (this.greeting != null) {
                // farewell is created together with greeting in init, so it is non-null here as
                // well.
                Theme.small(g, Theme.ui("Powitanie"), this.detailX, this.greeting.getY() + 5,
                        0xFFA3A3AB, 0.75f);
                Theme.small(g, Theme.ui("Po\u017cegnanie"), this.detailX, this.farewell.getY() + 5,
                        0xFFA3A3AB, 0.75f);
            }

            // people
            Theme.small(g, Theme.bold("W\u0141A\u015aCICIELE I CZ\u0141ONKOWIE"), this.detailX,
                    this.peopleY, 0xFF74747C, 0.75f);
            Theme.small(g, Theme.ui("W\u0142a\u015bciciele"), this.detailX, this.peopleY + 13,
                    0xFFA3A3AB, 0.75f);
            Theme.small(g, Theme.ui("Cz\u0142onkowie"), this.detailX, this.peopleY + 13 + CHIP_H + 4,
                    0xFFA3A3AB, 0.75f);
            // Placeholders fill the row when a list is empty.
            if (d.owners().isEmpty()) {
                Theme.small(g, Theme.ui("brak"), this.detailX + 70, this.peopleY + 13, 0xFF74747C, 0.75f);
            }
            if (d.members().isEmpty()) {
                Theme.small(g, Theme.ui("brak"), this.detailX + 70,
                        this.peopleY + 13 + CHIP_H + 4, 0xFF74747C, 0.75f);
            }
            // Chips are laid out by the same helper mouseClicked uses, so the x drawn matches its
            // hit zone.
            for (Chip chip : this.chips(d)) {
                Theme.panel(g, chip.x0, chip.y, chip.x1, chip.y + CHIP_H,
                        chip.owner ? Theme.tint(0x40E8303A) : 0x22FFFFFF);
                g.text(this.font, chip.name, chip.x0 + 5, chip.y + 3, 0xFFF4F4F8, false);
                if (this.canEdit()) {
                    boolean hover = mouseX >= chip.x1 - 9 && mouseX < chip.x1
                            && mouseY >= chip.y && mouseY < chip.y + CHIP_H;
                    g.text(this.font, "\u00d7", chip.x1 - 8, chip.y + 3,
                            hover ? 0xFFF87171 : 0xFF74747C, false);
                }
            }
        }

        // last action result toast
        GalteVikServer.ActionResult result = GalteVikServer.lastResult();
        // The toast is shown for 5000 ms after the result time, right-aligned left of Gotowe. It
        // is raised one row when the add-person row occupies the bottom.
        if (result != null && Util.getMillis() - result.at() < 5000) {
            Component text = Theme.fit(result.message(),
                    (int) ((this.x1 - this.x0 - PAD * 2 - 80) / 0.75f), 0.75f, false);
            int ty = this.y1 - PAD - ROW - 11;
            Theme.small(g, text, this.x1 - PAD - 80
                            - (int) (Theme.width(text) * 0.75f),
                    this.canEdit() && this.shown != null ? ty - ROW : this.y1 - PAD - 11,
                    result.ok() ? 0xFF4ADE80 : 0xFFF87171, 0.75f);
        }

        // The super call draws the registered widgets.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Returning to parent; a null parent closes the GUI.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
