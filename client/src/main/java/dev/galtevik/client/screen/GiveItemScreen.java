/*
 * Builds a client screen that lists item stacks in selectable categories and, on a click, sends a
 * give command for the chosen stack in the chosen count. The first init fills the tab list from
 * the item registry, the creative category tabs, a fixed operator list and SpecialItems, then lays
 * out a category column, a search box, count buttons and a slot grid. applyFilter narrows the
 * selected tab's entries into the filtered list and resets scrolling. Rendering and the hit tests
 * (tabAt, countAt, entryAt) read the same layout fields and scrollRow, so any change to drawn
 * positions must be matched in the hit tests. A click either sets the count, switches the tab, or
 * runs "give @s <item> <count>" through AdminActions and shows the result in the footer for three
 * seconds.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.admin.ItemCommands;
import dev.galtevik.client.admin.SpecialItems;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * The give browser: category list, search, a count selector, and a slot
 * grid of item stacks built from the registered creative tabs. Pick a count,
 * pick a tab, pick an item, and it is given via {@code /give}.
 */
public class GiveItemScreen extends Screen {

	/**
	 * Side of one grid slot in pixels; columns, rows and entryAt all divide by it, and each item
	 * is drawn 3 px inside its slot.
	 */
	private static final int CELL = 22;
	private static final int PAD = 10;
	private static final int TAB = 20;
	/**
	 * Choices for the count buttons; button i is drawn at countX + i * 29 and is 26 px wide, and
	 * countAt uses the same spacing. The count field holds the chosen value, not its index, and
	 * starts at 1.
	 */
	private static final int[] COUNTS = {1, 16, 64};

	/** Operator items offered in their own fixed tab. */
	private static final List<String> OPERATOR_ITEMS = List.of(
		"command_block", "chain_command_block", "repeating_command_block",
		"command_block_minecart", "structure_block", "structure_void",
		"jigsaw", "barrier", "light", "debug_stick", "test_block",
		"test_instance_block");

	/**
	 * Handed unchanged to setScreen by onClose.
	 */
	private final @Nullable Screen parent;

	/**
	 * commandItem is set only for Special entries, where it is the exact SpecialItems string used
	 * in the give command. id (registry key) and name (hover name) are the two fields the search
	 * matches against.
	 */
	private record Entry(ItemStack stack, @Nullable String commandItem, String id, String name) {
	}

	/**
	 * special switches the grid to the two-across card layout and the gold colours in the category
	 * column.
	 */
	private record Tab(Component name, ItemStack icon, List<Entry> entries, boolean special) {
	}

	/**
	 * Filled once, in the order All, creative categories, Operator, Special; selectSpecialTab
	 * relies on Special being last. It stays empty if there was no player or level at init, and
	 * most methods then return early.
	 */
	private final List<Tab> tabs = new ArrayList<>();
	private int selectedTab;
	/**
	 * Either the selected tab's own list (empty query) or a new filtered list; every index
	 * computed by entryAt and the draw loops points into this list.
	 */
	private List<Entry> filtered = List.of();

	private @Nullable EditBox search;
	/**
	 * x0, y0, x1, y1 of the drawn search frame; the EditBox sits inside it, 20 px right to leave
	 * room for the icon.
	 */
	private int[] searchBox = new int[4];
	private int count = 1;
	/**
	 * Counted in layout rows (slot rows or card rows), kept within 0..maxScroll by mouseScrolled
	 * and reset to 0 by applyFilter.
	 */
	private int scrollRow;
	private int panelX0;
	private int panelY0;
	private int panelX1;
	private int panelY1;
	private int tabsY;
	private int gridX;
	private int gridY;
	private int columns;
	private int rows;
	private @Nullable String feedback;
	/**
	 * Util.getMillis time of the last successful give; the footer shows feedback only within 3000
	 * ms of it.
	 */
	private long feedbackAt;

	public GiveItemScreen(@Nullable Screen parent) {
		super(Component.translatable("galtevik.give.title"));
		this.parent = parent;
	}

	private HolderLookup.Provider registries() {
		return this.minecraft.level.registryAccess();
	}

	/**
	 * Returns without adding tabs when the player or level is missing, so the next init tries
	 * again because tabs is still empty.
	 */
	private void buildTabs() {
		LocalPlayer player = this.minecraft.player;
		ClientLevel level = this.minecraft.level;
		if (player == null || level == null) {
			return;
		}
		RegistryAccess lookup = level.registryAccess();
		// Operator contents in the creative tabs need both the game-master ability and the
		// operator-items option.
		boolean permissions = player.canUseGameMasterBlocks() && this.minecraft.options.operatorItemsTab().get();
		// Rebuild the creative tab contents; when they changed, refresh the
		// creative search trees as well.
		if (CreativeModeTabs.tryRebuildTabContents(level.enabledFeatures(), permissions, lookup)) {
			List<ItemStack> searchItems = List.copyOf(CreativeModeTabs.searchTab().getDisplayItems());
			player.connection.searchTrees().updateCreativeTooltips(lookup, searchItems);
			player.connection.searchTrees().updateCreativeTags(searchItems);
		}

		// "All" is every enabled item in the registry.
		List<Entry> all = new ArrayList<>();
		// Registry order, skipping air and feature-disabled items; these entries carry no
		// commandItem.
		BuiltInRegistries.ITEM.forEach(registryItem -> {
            if (registryItem != Items.AIR && registryItem.isEnabled(level.enabledFeatures())) {
                all.add(entry(new ItemStack(registryItem), null));
            }
        });
		this.tabs.add(new Tab(Component.translatable("galtevik.give.tab.all"), new ItemStack(Items.COMPASS), all, false));

		for (CreativeModeTab creativeTab : CreativeModeTabs.tabs()) {
			if (creativeTab.getType() != CreativeModeTab.Type.CATEGORY) {
				continue;
			}
			// The vanilla operator tab is skipped; operator items get their
			// own fixed tab below.
			Identifier key = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(creativeTab);
			if (key != null && key.getPath().equals("op_blocks")) {
				continue;
			}
			// Keyed by the command string, so stacks that produce the same give argument collapse
			// to their first occurrence while the LinkedHashMap keeps display order. A category
			// left empty is not added.
			LinkedHashMap<String, Entry> unique = new LinkedHashMap<>();
			for (ItemStack stack : creativeTab.getDisplayItems()) {
				// Normalises every entry to a single item, whatever count the creative tab shows.
				Entry e = entry(stack.copyWithCount(1), null);
				unique.putIfAbsent(ItemCommands.toCommandItem(e.stack(), lookup), e);
			}
			if (!unique.isEmpty()) {
				this.tabs.add(new Tab(creativeTab.getDisplayName(), creativeTab.getIconItem(),
					List.copyOf(unique.values()), false));
			}
		}

		// Operator tab from the fixed item list.
		List<Entry> operator = new ArrayList<>();
		for (String id : OPERATOR_ITEMS) {
			// Ids that fail to parse are dropped, so this tab can hold fewer entries than the
			// list, and it is added even when empty.
			ItemStack stack = ItemCommands.parse("minecraft:" + id, lookup);
			if (stack != null) {
				operator.add(entry(stack, null));
			}
		}
		this.tabs.add(new Tab(Component.translatable("galtevik.give.tab.operator"), new ItemStack(Items.COMMAND_BLOCK), operator, false));

		List<Entry> special = new ArrayList<>();
		// The source string is kept as commandItem so the give command uses it verbatim rather
		// than re-deriving it from the stack.
		for (String item : SpecialItems.ITEMS) {
			ItemStack stack = ItemCommands.parse(item, lookup);
			if (stack != null) {
				special.add(entry(stack, item));
			}
		}
		this.tabs.add(new Tab(Component.translatable("galtevik.give.tab.special"), new ItemStack(Items.NETHER_STAR), special, true));
	}

	/** Selects the Special tab, which is always the last one. */
	public void selectSpecialTab() {
		if (this.tabs.isEmpty()) {
			return;
		}
		this.selectedTab = this.tabs.size() - 1;
		applyFilter();
	}

	/**
	 * Name and id are captured once here, so later filtering does no registry lookups.
	 */
	private static Entry entry(ItemStack stack, @Nullable String commandItem) {
		return new Entry(stack,
			commandItem,
			BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
			stack.getHoverName().getString());
	}

	@Override
	protected void init() {
		// Tabs are built only once per screen instance; a re-init on resize keeps them along with
		// selectedTab.
		if (this.tabs.isEmpty()) {
			buildTabs();
		}
		// The category column width is clamped from 24% of the window: a 400 px window gives 96,
		// raised to 110; a 700 px window gives 168, lowered to 150.
		this.win = GalteVikWindow.rect(this.width, this.height);
		this.panelX0 = this.win.x0();
		this.panelX1 = this.win.x1();
		this.panelY0 = this.win.y0();
		this.panelY1 = this.win.y1();

		// Two columns: category list | search + grid.
		this.catX0 = this.panelX0 + 10;
		// Category column width: 24% of the window, clamped to 110..150.
		this.catW = Math.max(110, Math.min(150, this.win.width() * 24 / 100));
		this.gridX0 = this.catX0 + this.catW + 16;
		int top = this.win.top() + PAD;

		// Search box fills the top row between the back button and the count buttons.
		int countW = 26;
		// searchX leaves 26 px for the 20 px back button. With panelX1 = 500 and gridX0 = 200:
		// searchX = 226, searchW = 500 - 12 - 226 - 3 * 29 - 4 = 171, and countX = 401, so the
		// buttons start at 401, 430 and 459.
		int searchX = this.gridX0 + 26;
		int searchW = this.panelX1 - 12 - searchX
			- COUNTS.length * (countW + 3) - 4;

		// Keep typed search text across re-inits.
		String previous = this.search != null ? this.search.getValue() : "";
		this.searchBox = new int[]{searchX, top, searchX + searchW, top + 20};
		// Inset 20 px for the search icon and 6 px down, 26 px narrower than the frame, and drawn
		// without its own border because the frame is painted in extractRenderState.
		this.search = new EditBox(this.font, searchX + 20, top + 6, searchW - 26, 10,
			Component.translatable("galtevik.give.search"));
		this.search.setBordered(false);
		this.search.setTextColor(0xFFF4F4F8);
		this.search.setHint(Theme.ui(Component.translatable("galtevik.give.search")).withColor(0xFF74747C));
		this.search.setValue(previous);
		// Every edit refilters and sends the grid back to the top.
		this.search.setResponder(text -> applyFilter());
		addRenderableWidget(this.search);
		setInitialFocus(this.search);
		this.countX = searchX + searchW + 4;
		this.countY = top;

		this.gridX = this.gridX0;
		// The grid starts below the 20 px top row plus a 10 px gap.
		this.gridY = top + TAB + 10;
		// Width stops 18 px short of the panel edge so the scrollbar at panelX1 - 12 fits; with
		// panelX1 = 500 and gridX = 200 this gives 282 / 22 = 12 columns. Both counts truncate, so
		// partial cells are not shown.
		this.columns = (this.panelX1 - 12 - 6 - this.gridX) / CELL;
		this.rows = (this.panelY1 - 30 - this.gridY) / CELL;
		applyFilter();
	}

	/**
	 * An empty rectangle until init replaces it, so the field is never null.
	 */
	private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);

	private int catX0;
	private int catW;
	private int gridX0;
	private int countX;
	private int countY;

	private void applyFilter() {
		if (this.tabs.isEmpty()) {
			return;
		}
		// selectedTab is only ever set from tabAt or to tabs.size() - 1, so it stays in range.
		List<Entry> source = this.tabs.get(this.selectedTab).entries();
		String q = this.search == null ? "" : this.search.getValue().trim().toLowerCase(Locale.ROOT);
		// The query is lowercased; names are lowercased before matching and ids are compared as
		// they are, so "oak" matches both "Oak Planks" and "minecraft:oak_log".
		this.filtered = q.isEmpty() ? source : source.stream()
			.filter(e -> e.name().toLowerCase(Locale.ROOT).contains(q) || e.id().contains(q))
			.toList();
		this.scrollRow = 0;
	}

	private boolean specialLayout() {
		return !this.tabs.isEmpty() && this.tabs.get(this.selectedTab).special();
	}

	/** Card layout used by the Special tab: two cards per row. */
	private static final int CARD_H = 30;
	private static final int CARD_GAP = 4;
	/** Height of one category row. */
	private static final int CAT_ROW = 20;

	/** Width of one of the two cards in a row. */
	private int cardW() {
		// Two cards share the grid width with one gap between them; 12 columns give (264 - 4) / 2
		// = 130 px.
		return (this.columns * CELL - CARD_GAP) / 2;
	}

	private int visibleRows() {
		// The gap is added once because the last card row needs none; rows = 10 gives (220 + 4) /
		// 34 = 6 card rows.
		return specialLayout() ? (this.rows * CELL + CARD_GAP) / (CARD_H + CARD_GAP) : this.rows;
	}

	private int perRow() {
		return specialLayout() ? 2 : this.columns;
	}

	private int maxScroll() {
		// Ceiling division: 100 entries over 12 columns is 9 rows, so with 10 visible rows
		// maxScroll is 0.
		int totalRows = (this.filtered.size() + perRow() - 1) / perRow();
		return Math.max(0, totalRows - visibleRows());
	}

	/** Top of the i-th category row. */
	private int catY(int i) {
		// Category rows start at the same top as the search row.
		return this.win.top() + PAD + i * CAT_ROW;
	}

	private int tabAt(double mx, double my) {
		if (mx < this.catX0 || mx >= this.catX0 + this.catW) {
			return -1;
		}
		for (int i = 0; i < this.tabs.size(); i++) {
			// The bottom 2 px of each row are excluded so the hit area matches the 18 px highlight
			// that is drawn.
			if (my >= catY(i) && my < catY(i) + CAT_ROW - 2) {
				return i;
			}
		}
		return -1;
	}

	private int countAt(double mx, double my) {
		if (my < this.countY || my >= this.countY + TAB) {
			return -1;
		}
		for (int i = 0; i < COUNTS.length; i++) {
			// Same 29 px spacing and 26 px width as the drawn count buttons.
			int x = this.countX + i * 29;
			if (mx >= x && mx < x + 26) {
				return i;
			}
		}
		return -1;
	}

	private @Nullable Entry entryAt(double mx, double my) {
		if (mx < this.gridX || my < this.gridY) {
			return null;
		}
		if (specialLayout()) {
			// With cardW = 130, a click 132 px right of gridX gives col 0 (132 / 134), but the gap
			// check below rejects it because 132 > 130.
			int col = (int) ((mx - this.gridX) / (cardW() + CARD_GAP));
			int row = (int) ((my - this.gridY) / (double) (CARD_H + CARD_GAP));
			if (col > 1 || row >= visibleRows()) {
				return null;
			}
			// The gaps between cards hit nothing.
			if (mx > this.gridX + col * (cardW() + CARD_GAP) + cardW() || my > this.gridY + row * (CARD_H + CARD_GAP) + CARD_H) {
				return null;
			}
			// Two cards per row, offset by the scrolled rows.
			int index = (this.scrollRow + row) * 2 + col;
			return index < this.filtered.size() ? this.filtered.get(index) : null;
		}
		// The checks above make both offsets non-negative, so the int cast is a floor.
		int col = (int) ((mx - this.gridX) / CELL);
		int row = (int) ((my - this.gridY) / CELL);
		if (col >= this.columns || row >= this.rows) {
			return null;
		}
		int index = (this.scrollRow + row) * this.columns + col;
		return index < this.filtered.size() ? this.filtered.get(index) : null;
	}

	/** The back button's slot at the start of the top row. */
	private boolean backHover(int mx, int my) {
		// Matches the 20 x 20 back button drawn at gridX0 on the top row.
		return mx >= this.gridX0 && mx < this.gridX0 + 20 && my >= this.win.top() + PAD && my < this.win.top() + PAD + 20;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		GalteVikWindow.background(this, graphics, partialTick);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// With no tabs, only the frame and the widgets are drawn.
		GalteVikWindow.frame(graphics, this.win, GalteVikTabs.Tab.ACTIONS, mouseX, mouseY);
		if (this.tabs.isEmpty()) {
			super.extractRenderState(graphics, mouseX, mouseY, partialTick);
			return;
		}
		Tab current = this.tabs.get(this.selectedTab);

		// Category column: down the left, one row each.
		int hoveredTab = tabAt(mouseX, mouseY);
		for (int i = 0; i < this.tabs.size(); i++) {
			Tab tab = this.tabs.get(i);
			int y = catY(i);
			// Categories that would run past the panel bottom are not drawn.
			if (y + CAT_ROW > this.panelY1 - 8) {
				break;
			}
			boolean on = i == this.selectedTab;
			if (on || i == hoveredTab) {
				Theme.panel(graphics, this.catX0, y, this.catX0 + this.catW, y + CAT_ROW - 2,
					on ? (tab.special() ? 0x55B45309 : Theme.withAlpha(Theme.BRAND, 0.22F)) : 0x10FFFFFF);
			}
			if (on) {
				Theme.panel(graphics, this.catX0, y + 4, this.catX0 + 2, y + CAT_ROW - 6,
					tab.special() ? 0xFFFACC15 : Theme.BRAND);
			}
			Matrix3x2fStack pose = graphics.pose();
			pose.pushMatrix();
			// The 0.9 scale is pushed and popped so it does not leak into later drawing.
			pose.translate(this.catX0 + 5, y + 1);
			pose.scale(0.9F, 0.9F);
			graphics.item(tab.icon(), 0, 0);
			pose.popMatrix();
			Theme.text(graphics, Theme.fit(tab.name().getString(), this.catW - 50, 1.0F, on), this.catX0 + 25, y + 5,
				tab.special() ? 0xFFFACC15 : (on || i == hoveredTab ? 0xFFF4F4F8 : 0xFFA3A3AB));
			Component n = Theme.ui(String.valueOf(tab.entries().size()));
			// Right-aligned using the text width scaled by the same 0.72 factor it is drawn at.
			Theme.small(graphics, n, this.catX0 + this.catW - 5 - (int) (Theme.width(n) * 0.72F), y + 6, 0xFF74747C, 0.72F);
		}
		graphics.fill(this.gridX0 - 9, this.win.top() + 1, this.gridX0 - 8, this.panelY1 - 1, 0x12FFFFFF);

		// Top row, left to right: back · search · counts
		GalteVikWindow.button(graphics, this.gridX0, this.win.top() + PAD, 20, 20, "back", "", 0,
			mouseX, mouseY);
		boolean focused = this.search != null && this.search.isFocused();
		Theme.panel(graphics, this.searchBox[0], this.searchBox[1], this.searchBox[2], this.searchBox[3], 0x0AFFFFFF);
		Theme.ring(graphics, this.searchBox[0], this.searchBox[1], this.searchBox[2], this.searchBox[3],
			focused ? Theme.withAlpha(Theme.BRAND, 0.7F) : 0x1FFFFFFF);
		Theme.icon(graphics, "search", this.searchBox[0] + 6, this.searchBox[1] + 5, 10, 0xFF74747C);
		for (int i = 0; i < COUNTS.length; i++) {
			int x = this.countX + i * 29;
			boolean on = COUNTS[i] == this.count;
			boolean hover = countAt(mouseX, mouseY) == i;
			Theme.panel(graphics, x, this.countY, x + 26, this.countY + TAB,
				on ? Theme.BRAND : (hover ? 0x24FFFFFF : 0x12FFFFFF));
			Theme.ring(graphics, x, this.countY, x + 26, this.countY + TAB, on ? 0x40FFFFFF : 0x1AFFFFFF);
			Component c = Theme.bold("×" + COUNTS[i]);
			Theme.text(graphics, c, x + (26 - Theme.width(c)) / 2, this.countY + 6, 0xFFFFFFFF);
		}
		// Widgets, including the search EditBox, are drawn after its frame so the text sits on top
		// of it.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);

		// Slot grid, or cards for the Special tab.
		Entry hovered = entryAt(mouseX, mouseY);
		if (specialLayout()) {
			extractSpecialCards(graphics, hovered);
		} else {
			// Draws at most rows * columns entries from the first visible row.
			int start = this.scrollRow * this.columns;
			for (int i = 0; i < this.rows * this.columns && start + i < this.filtered.size(); i++) {
				Entry e = this.filtered.get(start + i);
				int x = this.gridX + (i % this.columns) * CELL;
				int y = this.gridY + (i / this.columns) * CELL;
				boolean hover = e == hovered;
				// Faint well behind each item, highlighted and ringed on hover.
				Theme.panel(graphics, x + 1, y + 1, x + CELL - 1, y + CELL - 1,
					hover ? Theme.withAlpha(Theme.BRAND, 0.35F) : 0x0DFFFFFF);
				if (hover) {
					Theme.ring(graphics, x + 1, y + 1, x + CELL - 1, y + CELL - 1, Theme.BRAND_LIGHT);
				}
				graphics.item(e.stack(), x + 3, y + 3);
			}
		}
		// Scrollbar, shown only when the list overflows.
		int max = maxScroll();
		if (max > 0) {
			int trackX = this.panelX1 - 12;
			int trackH = this.rows * CELL;
			// The thumb is proportional to the visible share with a 14 px floor: trackH 220,
			// visibleRows 10 and max 5 give 220 * 10 / 15 = 146 px, and thumbY moves linearly from
			// the top at scrollRow 0 to the bottom at max.
			int thumbH = Math.max(14, trackH * visibleRows() / (visibleRows() + max));
			int thumbY = this.gridY + (trackH - thumbH) * this.scrollRow / max;
			Theme.panel(graphics, trackX, this.gridY, trackX + 3, this.gridY + trackH, 0x18FFFFFF);
			Theme.panel(graphics, trackX, thumbY, trackX + 3, thumbY + thumbH, Theme.BRAND_LIGHT);
		}

		// One line of context under the workspace.
		int fy = this.panelY1 - 22;
		// Separator above the footer line.
		Theme.hairline(graphics, this.gridX0, this.panelX1 - 12, fy - 4, 0x12FFFFFF);
		boolean showFeedback = this.feedback != null && Util.getMillis() - this.feedbackAt < 3000;
		if (hovered != null) {
			Component name = Theme.bold(hovered.stack().getHoverName());
			Theme.text(graphics, name, this.gridX0, fy + 3, 0xFFF4F4F8);
			Theme.small(graphics, Theme.ui(hovered.id()), this.gridX0 + Theme.width(name) + 8, fy + 4, 0xFF74747C, 0.8F);
			Component give = Theme.bold(Component.translatable("galtevik.give.click", this.count));
			Theme.text(graphics, give, this.panelX1 - 14 - Theme.width(give), fy + 3, Theme.BRAND_PALE);
		} else {
			Component footer = Theme.ui(showFeedback
				? Component.translatable("galtevik.actions.sent", this.feedback)
				: Component.translatable(current.special()
				? "galtevik.give.hint.special"
				: "galtevik.give.hint"));
			// 80 px are left free for the entry count drawn at the right.
			Theme.text(graphics, Theme.ui(this.font.plainSubstrByWidth(footer.getString(), this.panelX1 - 12 - this.gridX0 - 80)),
				this.gridX0, fy + 3, showFeedback ? Theme.BRAND_PALE : 0xFF74747C);
			Component info = Theme.ui(Component.translatable("galtevik.give.count", this.filtered.size()));
			Theme.text(graphics, info, this.panelX1 - 14 - Theme.width(info), fy + 3, 0xFF74747C);
		}

		if (hovered != null) {
			graphics.setTooltipForNextFrame(this.font, hovered.stack(), mouseX, mouseY);
		}
	}

	/** Draws Special entries as two-across cards with name and a one-line description. */
	private void extractSpecialCards(GuiGraphicsExtractor graphics, @Nullable Entry hovered) {
		int w = cardW();
		int start = this.scrollRow * 2;
		// At most visibleRows card rows of two, starting two entries per scrolled row.
		for (int i = 0; i < visibleRows() * 2 && start + i < this.filtered.size(); i++) {
			Entry e = this.filtered.get(start + i);
			int x = this.gridX + (i % 2) * (w + CARD_GAP);
			int y = this.gridY + (i / 2) * (CARD_H + CARD_GAP);
			boolean hover = e == hovered;
			Theme.panel(graphics, x, y, x + w, y + CARD_H, hover ? 0x24FACC15 : 0x0EFFFFFF);
			Theme.ring(graphics, x, y, x + w, y + CARD_H, hover ? 0xCCFACC15 : 0x30FACC15);
			Theme.panel(graphics, x + 5, y + 5, x + 25, y + 25, 0x14FFFFFF);
			graphics.item(e.stack(), x + 7, y + 7);
			int textW = w - 34;
			Component name = Theme.bold(e.stack().getHoverName());
			Theme.text(graphics, name, x + 31, y + 6, 0xFFF4F4F8);
			ItemLore lore = e.stack().get(DataComponents.LORE);
			// First lore line as the description, falling back to the item id.
			String desc = lore != null && !lore.lines().isEmpty() ? lore.lines().getFirst().getString() : e.id();
			// The width limit is divided by 0.8 because the text is drawn at 0.8 scale, so it fits
			// textW on screen.
			Theme.small(graphics, Theme.ui(this.font.plainSubstrByWidth(desc, (int) (textW / 0.8F))), x + 31, y + 18, 0xFF74747C, 0.8F);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Checks run in a fixed order (window tabs, back, counts, categories, grid entries) and
		// the first hit consumes the click.
		if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.ACTIONS)) {
			return true;
		}
		if (backHover((int) event.x(), (int) event.y())) {
			onClose();
			return true;
		}
		int c = countAt(event.x(), event.y());
		if (c >= 0) {
			this.count = COUNTS[c];
			return true;
		}
		int tab = tabAt(event.x(), event.y());
		if (tab >= 0) {
			this.selectedTab = tab;
			applyFilter();
			return true;
		}
		Entry e = entryAt(event.x(), event.y());
		if (e != null) {
			// Special entries use their stored string; all others derive the argument from the
			// stack and the level's registries.
			String item = e.commandItem() != null ? e.commandItem()
				: ItemCommands.toCommandItem(e.stack(), registries());
			String command = "give @s " + item + " " + this.count;
			// One click gives one stack of the selected count.
			if (AdminActions.command(command)) {
				this.feedback = "/give " + e.name() + " ×" + this.count;
				this.feedbackAt = Util.getMillis();
			}
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		// Scrolling over the category column is consumed without effect.
		if (x < this.catX0 + this.catW) {
			return true;
		}
		// Each wheel event moves two rows in the direction of scrollY, whatever its magnitude,
		// clamped to 0..maxScroll; from scrollRow 3, scrollY = -1 gives 5.
		this.scrollRow = Math.max(0, Math.min(maxScroll(), this.scrollRow - (int) Math.signum(scrollY) * 2));
		return true;
	}

	@Override
	public void onClose() {
		// Returns to the screen this one was opened from.
		this.minecraft.gui.setScreen(this.parent);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while this screen is open.
		return false;
	}
}
