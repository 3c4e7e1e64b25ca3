/*
 * Builds the player-centred HUD readouts: position and facing, gear durability, active effects,
 * smoothed speed, session time and inventory supplies. Text modules return a value string plus a
 * label, and panel modules return a Card of coloured rows, or null when there is nothing to show.
 * Every module reads the local player on each call. When there is no player, each module returns
 * fixed sample values instead, so it still has something to draw. The panel modules create their
 * header icon stack on first use and reuse it afterwards.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.hud.PanelModule;
import dev.galtevik.client.hud.TextModule;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Modules about the player himself. */
public final class PlayerModules {
	private PlayerModules() {}

	/** Position plus facing toward the nearest cardinal, and the nether overworld coordinate
	    (×8) when in the nether. */
	public static class Coords extends TextModule {
		public Coords() { super("coords", false, 0.005F, 0.44F); }

		@Override
		protected String value(boolean preview) {
			LocalPlayer player = mc().player;
			// Without a player, a fixed sample position is shown.
			if (player == null) return "120  64  -35";
			BlockPos pos = player.blockPosition();
			return pos.getX() + "  " + pos.getY() + "  " + pos.getZ();
		}

		@Override
		protected String label() {
			LocalPlayer player = mc().player;
			if (player == null) return TargetModule.t("galtevik.coords.north");
			// The facing comes from the player's horizontal direction and is looked up as a
			// translation key, so the label follows the game language.
			String dir = TargetModule.t("galtevik.coords." + player.getDirection().getName());
			ClientLevel level = mc().level;
			// In the nether the matching overworld position is appended: block x 15 and z -4 give
			// OW 120 -32. The y value is left out.
			if (level != null && level.dimension() == Level.NETHER) {
				BlockPos pos = player.blockPosition();
				return dir + "  ·  OW " + pos.getX() * 8 + " " + pos.getZ() * 8;
			}

			return dir;
		}

		@Override
		protected Indicator indicator(boolean preview) {
			LocalPlayer player = mc().player;
			Direction d = player == null ? Direction.NORTH : player.getDirection();

			// The dot takes the brand colour only while facing north and stays grey for the other
			// three directions.
			return new Indicator.Dot(d == Direction.NORTH ? Theme.BRAND_LIGHT : 0xFF74747C);
		}
	}

	/** Durability of every equipped piece of gear. */
	public static class Armor extends PanelModule {
		/**
		 * The main hand is listed with the four armour slots, so a held tool or weapon's
		 * durability is shown too.
		 */
		private static final EquipmentSlot[] SLOTS = {
				EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND};

		private @Nullable ItemStack icon;

		public Armor() { super("armor", false, 0.995F, 0.75F); }

		@Override
		protected @Nullable Card card(boolean preview) {
			LocalPlayer player = mc().player;
			if (player == null)
				return new Card(null, TargetModule.t("galtevik.module.armor"), TargetModule.t("galtevik.armor.lowest", 62), null, null, List.of(
						new Row(TargetModule.t("item.minecraft.diamond_helmet"), "301/363", 0xFF4ADE80),
						new Row(TargetModule.t("item.minecraft.diamond_chestplate"), "325/528", 0xFFFACC15),
						new Row(TargetModule.t("item.minecraft.diamond_pickaxe"), "98/1561", 0xFFF87171)));

			List<Row> rows = new ArrayList<>();
			// This starts at 1 so an undamaged set reports 100 in the header.
			float lowest = 1F;
			for (EquipmentSlot slot : SLOTS) {
				ItemStack stack = player.getItemBySlot(slot);
				// Empty slots and items without durability, such as a held block, add no row and
				// don't affect the lowest value.
				if (stack.isEmpty() || !stack.isDamageableItem())
					continue;

				int max = stack.getMaxDamage();
				int left = max - stack.getDamageValue();
				// For example, a diamond helmet with max 363 and damage 62 has 301 left, a
				// fraction of about 0.83, which is green. Above 0.5 is green, above 0.2 is yellow,
				// and anything lower is red, so 98/1561 (about 0.06) is red.
				float fraction = (float) left / max;
				lowest = Math.min(lowest, fraction);
				int color = fraction > 0.5F ? 0xFF4ADE80 : fraction > 0.2F ? 0xFFFACC15 : 0xFFF87171;
				rows.add(new Row(stack.getHoverName().getString(), left + "/" + max, color));
			}
			// With nothing damageable equipped the panel returns no card, so it has nothing to
			// show.
			if (rows.isEmpty())
				return null;

			if (icon == null)
				icon = new ItemStack(Items.IRON_CHESTPLATE);

			return new Card(icon, TargetModule.t("galtevik.module.armor"),
					TargetModule.t("galtevik.armor.lowest", Math.round(lowest * 100F)), null, null, rows);
		}
	}

	/** Active potion effects with durations. */
	public static class Effects extends PanelModule {
		private @Nullable ItemStack icon;

		public Effects() { super("effects", false, 0.995F, 0.3F); }

		@Override
		protected @Nullable Card card(boolean preview) {
			LocalPlayer player = mc().player;
			if (player == null)
				return new Card(null, TargetModule.t("galtevik.module.effects"), TargetModule.t("galtevik.effects.count", 2), null, null, List.of(
						new Row(TargetModule.t("effect.minecraft.speed") + " II", "2:45", 0xFF4ADE80),
						new Row(TargetModule.t("effect.minecraft.poison"), "0:12", 0xFFF87171)));

			List<Row> rows = new ArrayList<>();
			for (MobEffectInstance e : player.getActiveEffects()) {
				String name = e.getEffect().value().getDisplayName().getString();
				if (e.getAmplifier() > 0)
					name += " " + TargetModule.t("enchantment.level." + (e.getAmplifier() + 1));

				boolean good = e.getEffect().value().isBeneficial();
				int color = good ? 0xFF4ADE80 : 0xFFF87171;
				// Beneficial effects turn yellow when they end within 200 ticks (ten seconds).
				// Harmful effects stay red, and infinite ones never turn yellow.
				if (good && !e.isInfiniteDuration() && e.endsWithin(200))
					color = 0xFFFACC15;

				rows.add(new Row(name, e.isInfiniteDuration() ? "∞" : time(e.getDuration()), color));
			}
			if (rows.isEmpty())
				return null;

			if (icon == null)
				icon = new ItemStack(Items.POTION);

			return new Card(icon, TargetModule.t("galtevik.module.effects"), TargetModule.t("galtevik.effects.count", rows.size()), null, null, rows);
		}

		/**
		 * Converts ticks to time at 20 ticks a second. For example, 3300 ticks is 165 s, shown as
		 * "2:45". 90000 ticks is 4500 s, which has an hour and is shown as "1:15:00".
		 */
		private static String time(int ticks) {
			int s = ticks / 20;
			int h = s / 3600;
			int m = (s / 60) % 60;

			return h > 0 ? String.format("%d:%02d:%02d", h, m, s % 60) : String.format("%d:%02d", s / 60, s % 60);
		}
	}

	/** Horizontal movement speed in blocks per second, exponentially smoothed. */
	public static class Speed extends TextModule {
		/**
		 * The exponential moving average carries over from one call to the next, so each module
		 * instance keeps its own history.
		 */
		private double smooth;

		public Speed() { super("speed", false, 0.005F, 0.48F); }

		@Override
		protected String value(boolean preview) {
			LocalPlayer player = mc().player;
			if (player == null)
				return "5.6";

			// When riding, the bottom-most vehicle's movement is measured, because that is the
			// entity that actually moves.
			Entity moving = player.getVehicle() != null ? player.getRootVehicle() : player;
			double dx = moving.getX() - moving.xo;
			double dz = moving.getZ() - moving.zo;
			// This is the horizontal distance moved since the previous tick position, times 20
			// ticks, giving blocks per second. Vertical movement is ignored.
			double now = Math.sqrt(dx * dx + dz * dz) * 20D;
			// Each call moves the average 15% toward the new reading. From 0 with a reading of 10,
			// it becomes 1.5, then 2.775.
			smooth += (now - smooth) * 0.15;
			// Tiny leftovers are snapped to zero so a stopped player reads 0.0 rather than
			// creeping down forever.
			if (smooth < 0.05)
				smooth = 0;

			// Locale.ROOT keeps the decimal separator a dot whatever the system locale is.
			return String.format(Locale.ROOT, "%.1f", smooth);
		}

		@Override
		protected String label() { return TargetModule.t("galtevik.speed.unit"); }
	}

	/** Time elapsed in the current session. */
	public static class Session extends TextModule {
		public Session() { super("session", false, 0.005F, 0.52F); }

		@Override
		protected String value(boolean preview) {
			// Without a player, the sample is 2712 s, shown as "45:12". A session of 3725 s shows
			// as "1:02:05".
			long seconds = mc().player == null ? 2712L : GalteVikClient.sessionMillis() / 1000L;
			long h = seconds / 3600;
			long m = seconds / 60 % 60;
			long s = seconds % 60;

			return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%d:%02d", m, s);
		}

		@Override
		protected String label() { return TargetModule.t("galtevik.session.label"); }
	}

	/** The held stack, arrows when holding a ranged weapon, totems, pearls and free inventory slots. */
	public static class Supplies extends PanelModule {
		private @Nullable ItemStack icon;

		public Supplies() { super("supplies", false, 0.995F, 0.52F); }

		@Override
		protected @Nullable Card card(boolean preview) {
			LocalPlayer player = mc().player;
			if (player == null)
				return new Card(null, TargetModule.t("galtevik.module.supplies"), TargetModule.t("galtevik.supplies.free", 7), null, null, List.of(
						new Row(TargetModule.t("block.minecraft.stone_bricks"), "412", 0xFFF4F4F8),
						new Row(TargetModule.t("item.minecraft.arrow"), "64", 0xFFF4F4F8),
						new Row(TargetModule.t("item.minecraft.totem_of_undying"), "2", 0xFF4ADE80)));

			Inventory inventory = player.getInventory();
			ItemStack held = player.getMainHandItem();
			// Only a ranged weapon in the main hand adds the arrows row. That row appears even at
			// zero arrows, in red.
			boolean weapon = held.getItem() instanceof ProjectileWeaponItem;

			int heldCount = 0;
			int arrows = 0;
			int totems = 0;
			int pearls = 0;
			int free = 0;
			// A single pass over every inventory slot collects all five counts.
			for (int i = 0; i < inventory.getContainerSize(); i++) {
				ItemStack s = inventory.getItem(i);
				if (s.isEmpty()) {
					// Free counts main inventory only — armor and offhand slots are not
					// "place something here" space.
					if (i < 36)
						free++;

					continue;
				}

				// Stacks count toward the held total only if they are the same item with the same
				// components. The held slot itself is included, so the row shows the whole supply.
				// Unstackable items such as tools are never totalled.
				if (!held.isEmpty() && held.isStackable() && ItemStack.isSameItemSameComponents(s, held))
					heldCount += s.getCount();
				if (s.is(ItemTags.ARROWS))
					arrows += s.getCount();
				if (s.is(Items.TOTEM_OF_UNDYING))
					totems += s.getCount();
				if (s.is(Items.ENDER_PEARL))
					pearls += s.getCount();
			}

			List<Row> rows = new ArrayList<>();
			// Fewer than 16 of the held item shows in yellow as a warning.
			if (heldCount > 0)
				rows.add(new Row(held.getHoverName().getString(), String.valueOf(heldCount), heldCount < 16 ? 0xFFFACC15 : 0xFFF4F4F8));
			if (weapon)
				rows.add(new Row(TargetModule.t("galtevik.supplies.arrows"), String.valueOf(arrows), arrows == 0 ? 0xFFF87171 : arrows < 16 ? 0xFFFACC15 : 0xFFF4F4F8));
			if (totems > 0)
				rows.add(new Row(TargetModule.t("item.minecraft.totem_of_undying"), String.valueOf(totems), 0xFF4ADE80));
			if (pearls > 0)
				rows.add(new Row(TargetModule.t("item.minecraft.ender_pearl"), String.valueOf(pearls), 0xFFF4F4F8));

			if (rows.isEmpty())
				return null;

			if (icon == null)
				icon = new ItemStack(Items.CHEST);

			// The number of free main-inventory slots goes in the header, not in a row.
			return new Card(icon, TargetModule.t("galtevik.module.supplies"), TargetModule.t("galtevik.supplies.free", free), null, null, rows);
		}
	}
}
