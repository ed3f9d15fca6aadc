package net.quavivel.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.client.NinjaHudLayout;
import net.quavivel.client.NydoHudCanvas;
import net.quavivel.client.RadialScrollSkin;
import net.quavivel.client.gui.JutsuIcons;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuScrollInventory;

/**
 * Combat bar: a taijutsu cell, six jutsu cells (locked past the active quick
 * width) and the weapon/offhand gear cells, drawn as one centered cluster at
 * the bottom of the screen. Other HUDs check {@link #isActive}.
 */
@OnlyIn(Dist.CLIENT)
public final class OverlayCombatBar {
	private OverlayCombatBar() {}

	/** Taijutsu HUD sprite sheet holding the stance icon. */
	private static final ResourceLocation HUD_SPRITES =
		new ResourceLocation("quavivel", "textures/gui/taijutsu_hud.png");
	private static final int HUD_SPRITES_W = 128;
	private static final int HUD_SPRITES_H = 64;
	private static final int STRIKE_ICON_U = 48;
	private static final int STRIKE_ICON_V = 0;
	private static final int STRIKE_ICON_SIZE = 24;

	/** Single atlas holding every cell tile; one blit samples the right region. */
	private static final ResourceLocation BAR_ATLAS =
		new ResourceLocation("quavivel", "textures/gui/combat_bar.png");
	private static final int TILE = 32;
	private static final int ATLAS_W = 160;
	private static final int ATLAS_H = 32;
	private static final int TILE_NORMAL = 0;
	private static final int TILE_SELECTED = 32;
	private static final int TILE_GEAR = 64;
	private static final int TILE_LOCKED = 96;
	/** Key chip region \u2013 a 16\u00D714 tag behind the cell's digit. */
	private static final int TILE_KEY_CHIP = 128;

	private static final int SLOT = 32;
	private static final int SLOT_GAP = 4;
	private static final int GROUP_GAP = 10;

	// Icon placement inside a tile.
	private static final int ICON = 16;
	private static final int ICON_TOP = 5;
	private static final int ICON_INSET = 2;
	// Hint/label line, packed up against the tile's bottom rim.
	private static final int LABEL_TOP = 22;
	private static final int BOTTOM_MARGIN = 6;

	private static final int SKY_BLUE = 0xFFA8CFE0;
	private static final int STEEL_GRAY = 0xFF9AA4AC;
	private static final int BONE_WHITE = 0xFFD8E4EA;
	// Key digit colors, idle and selected.
	private static final int KEY_LABEL = 0xFF8C979E;
	private static final int KEY_LABEL_ACTIVE = 0xFFD8E4EA;
	/** Dim over an unusable jutsu cell. */
	private static final int UNUSABLE_DIM = 0xA0121518;
	/** Label under the taijutsu cell. */
	private static final String TAIJUTSU_LABEL = "TAI";
	// Tint for the cooldown veil.
	private static final float[] COOLDOWN_TINT = {0.16f, 0.20f, 0.24f, 0.80f};

	/** High-water cooldown span per jutsu cell (idx 0–5). */
	private static final long[] COOLDOWN_TOTALS = new long[6];

	/** Active for a non-spectator player whose jutsu row is active. */
	public static boolean isActive(@Nullable Player player) {
		// Spectators never get the bar, even with an active row.
		return player != null && !player.m_5833_() && JutsuScrollInventory.isRowActive(player);
	}

	public static final IGuiOverlay COMBAT_BAR = (ForgeGui gui, GuiGraphics graphics, float partialTick, int sWidth, int sHeight) -> {
		Minecraft mc = Minecraft.m_91087_();
		Player player = mc.f_91074_;
		// Skipped while the GUI is hidden.
		if (player == null || mc.f_91066_.f_92062_)
			return;

		if (!isActive(player)) {
			// Clears cooldown high-water marks so a later bar starts fresh spans.
			resetCooldownTotals();
			return;
		}

		// Draws in a scaled canvas; layout uses its width and height, not the raw screen size.
		NydoHudCanvas hud = NydoHudCanvas.of(2.5F);
		hud.push(graphics);
		try {
			renderBar(graphics, mc, player, hud.width(), hud.height());
		} finally {
			// Flushes queued draws before the canvas transform is popped, so they render at the
			// scaled size.
			graphics.m_280262_();
			hud.pop(graphics);
		}
	};

	/**
	 * Lays out and draws the single cluster: {@code round + 1} cells of taijutsu
	 * &amp; jutsu, {@code 6 - round} locked tiles, then the weapon/offhand gear
	 * cells. {@code round} is the active jutsu-slot quick width.
	 */
	private static void renderBar(GuiGraphics graphics, Minecraft mc, Player player,
							   int sWidth, int sHeight) {
		// Quick width clamped to 0..6; cells always total 7, e.g. width 4 gives 5 ability cells
		// and 2 locked.
		int round = Mth.m_14045_(JutsuScrollInventory.getActiveQuickWidth(player), 0, 6);
		int abilityCells = 1 + round;
		int lockedCells = 6 - round;
		int totalCells = abilityCells + lockedCells;
		int selected = JutsuScrollInventory.getSelectedQuickSlot(player);

		ItemStack weapon = vanillaSelected(player);
		ItemStack offhand = player.m_21206_();
		int gearCells = 1 + (offhand.m_41619_() ? 0 : 1);

		// Width 7 cells: 7*32 + 6*4 = 248 pixels, plus a 10-pixel gap before the gear group.
		int abilityW = totalCells * SLOT + (totalCells - 1) * SLOT_GAP;
		int gearW = gearCells * SLOT + (gearCells - 1) * SLOT_GAP;
		int totalW = abilityW + GROUP_GAP + gearW;
		int startX = (sWidth - totalW) / 2;
		int restY = sHeight - BOTTOM_MARGIN - SLOT;

		long time = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
		RenderSystem.enableBlend();

		for (int i = 0; i < abilityCells; i++) {
			int slotX = startX + i * (SLOT + SLOT_GAP);
			// Cell 0 is taijutsu (-1), so cell i maps to jutsu slot i - 1.
			int packSlot = i - 1; // -1 = taijutsu, 0.. = jutsu slot index
			drawAbilityCell(graphics, mc.f_91062_, player, slotX, restY, i, packSlot,
				packSlot == selected, time);
		}

		for (int i = abilityCells; i < totalCells; i++)
			drawTile(graphics, TILE_LOCKED, startX + i * (SLOT + SLOT_GAP), restY);

		int gearX = startX + abilityW + GROUP_GAP;
		// The weapon cell counts as selected when the quick slot is -1.
		drawGearCell(graphics, weapon, gearX, restY, selected == -1);
		if (!offhand.m_41619_())
			drawGearCell(graphics, offhand, gearX + SLOT + SLOT_GAP, restY, false);

		graphics.m_280246_(1f, 1f, 1f, 1f);
	}

	/** The stack in the vanilla selected hotbar slot. */
	private static ItemStack vanillaSelected(Player player) {
		Inventory inv = player.m_150109_();
		int slot = inv.f_35977_;
		// Falls back to the empty stack if the selected index is outside the hotbar list.
		return slot >= 0 && slot < inv.f_35974_.size() ? inv.f_35974_.get(slot) : ItemStack.f_41583_;
	}

	private static void drawTile(GuiGraphics graphics, int tileU, int x, int y) {
		graphics.m_280411_(BAR_ATLAS, x, y, SLOT, SLOT, tileU, 0f, SLOT, SLOT, ATLAS_W, ATLAS_H);
	}

	/**
	 * One ability cell: cell 1 shows the taijutsu stance icon, the others the
	 * jutsu of their scroll slot, each with a key digit, a compact label and the
	 * selection underline.
	 */
	private static void drawAbilityCell(GuiGraphics graphics, Font font, Player player,
									 int x, int y, int posIdx, int packSlot,
									 boolean selected, long time) {
		drawTile(graphics, selected ? TILE_SELECTED : TILE_NORMAL, x, y);
		int contentX = x + (SLOT - ICON) / 2;
		int contentY = y + ICON_TOP;
		int accent = STEEL_GRAY;
		String label = null;
		if (packSlot < 0) {
			// Taijutsu slot: the stance icon from the sprite sheet.
			graphics.m_280168_().m_85836_();
			graphics.m_280168_().m_252880_(contentX, contentY, 0f);
			// Scales the 24-pixel sprite down to the 16-pixel icon size: factor 2/3.
			float s = ICON / (float) STRIKE_ICON_SIZE;
			graphics.m_280168_().m_85841_(s, s, 1f);
			graphics.m_280163_(HUD_SPRITES, 0, 0, STRIKE_ICON_U, STRIKE_ICON_V,
				STRIKE_ICON_SIZE, STRIKE_ICON_SIZE, HUD_SPRITES_W, HUD_SPRITES_H);
			graphics.m_280168_().m_85849_();
			accent = SKY_BLUE;
			label = TAIJUTSU_LABEL;
		} else {
			// A jutsu slot: draw its scroll's active jutsu.
			ItemStack scroll = JutsuScrollInventory.peekStack(player, packSlot);
			if (scroll.m_41720_() instanceof ItemJutsu.Base base) {
				ItemJutsu.JutsuEnum jutsu = ItemJutsu.getCurrentJutsu(scroll);
				// Jutsu icon, falling back to the scroll item; the jutsu's name goes
				// in the label line below.
				if (!JutsuIcons.draw(graphics, jutsu, x + ICON_INSET, y + ICON_INSET))
					graphics.m_280480_(scroll, contentX, contentY);
				accent = OverlayJutsuHud.natureColor(jutsu);
				label = RadialScrollSkin.compactLabel(font,
					base.getJutsuName(base.getSelectedIndex(scroll)).getString(), SLOT - 2 * ICON_INSET);
				// Dims the cell when the selected jutsu can't be used now; the cooldown veil still
				// draws on top.
				if (!base.isJutsuUsable(scroll, base.getSelectedIndex(scroll), player)) {
					graphics.m_280509_(x + ICON_INSET, y + ICON_INSET, x + SLOT - ICON_INSET, y + SLOT - ICON_INSET, UNUSABLE_DIM);
				}
				drawCooldown(graphics, font, base, scroll, jutsu, packSlot, x, y, time,
					selected ? TILE_SELECTED : TILE_NORMAL);
			}
		}
		if (selected)
			graphics.m_280509_(x, y + SLOT + 1, x + SLOT, y + SLOT + 3, accent);
		// Shortcut chip sits in the top-left at every cell, so the label block can drop
		// to the bottom rim without ever meeting it.
		drawKeyChip(graphics, x, y);
		// Key digit is 1-based: taijutsu is 1, first jutsu slot is 2.
		String keyLabel = String.valueOf(posIdx + 1);
		graphics.m_280056_(font, keyLabel, x + 2, y + 2, selected ? KEY_LABEL_ACTIVE : KEY_LABEL, false);
		if (label != null && !label.isEmpty()) {
			int lw = font.m_92895_(label);
			graphics.m_280056_(font, label, x + (SLOT - lw) / 2, y + LABEL_TOP,
				selected ? KEY_LABEL_ACTIVE : STEEL_GRAY, true);
		}
	}

	/** The small unlit seal behind every digit - shape only, identical per key. */
	private static void drawKeyChip(GuiGraphics graphics, int x, int y) {
		// 11\u00D710 chip, [x+1, x+12), slack to each tile edge for a constant outdent.
		graphics.m_280411_(BAR_ATLAS, x + 1, y + 1, 11, 10,
			TILE_KEY_CHIP + 1, 1f, 16, 14, ATLAS_W, ATLAS_H);
	}

	/** A gear cell: the selected tile while live, the gear tile otherwise. */
	private static void drawGearCell(GuiGraphics graphics, ItemStack stack, int x, int y, boolean selected) {
		drawTile(graphics, selected ? TILE_SELECTED : TILE_GEAR, x, y);
		if (!stack.m_41619_()) {
			int contentX = x + (SLOT - ICON) / 2;
			int contentY = y + (SLOT - ICON) / 2;
			graphics.m_280480_(stack, contentX, contentY);
			graphics.m_280370_(Minecraft.m_91087_().f_91062_, stack, contentX, contentY);
		}
		if (selected)
			graphics.m_280509_(x, y + SLOT + 1, x + SLOT, y + SLOT + 3, SKY_BLUE);
	}

	private static void drawCooldown(GuiGraphics graphics, Font font, ItemJutsu.Base base,
								  ItemStack scroll,
								  @Nullable ItemJutsu.JutsuEnum jutsu, int packSlot,
								  int x, int y, long time, int tileU) {
		// No jutsu, no cooldown; the slot's high-water span is left as is.
		if (jutsu == null) return;
		long endTick = base.getJutsuCooldown(scroll, jutsu.index);
		long remaining = endTick - time;
		if (remaining <= 0) {
			// Cooldown over: clears the span so the next cooldown sets a fresh total.
			COOLDOWN_TOTALS[packSlot] = 0;
			return;
		}
		// The longest remaining time seen becomes the total, so the veil shrinks from full: 100 of
		// 200 ticks covers 16 px.
		if (remaining > COOLDOWN_TOTALS[packSlot])
			COOLDOWN_TOTALS[packSlot] = remaining;

		long total = Math.max(1L, COOLDOWN_TOTALS[packSlot]);
		float fraction = Mth.m_14036_(remaining / (float) total, 0f, 1f);
		// At least one pixel shows while any cooldown remains.
		int coverH = Math.max(1, Math.round(SLOT * fraction));

		// A tinted copy of the tile's lower part, shrinking as the cooldown runs out.
		int srcH = Math.max(1, Math.round(SLOT * fraction));
		graphics.m_280246_(COOLDOWN_TINT[0], COOLDOWN_TINT[1], COOLDOWN_TINT[2], COOLDOWN_TINT[3]);
		graphics.m_280411_(BAR_ATLAS, x, y + SLOT - coverH, SLOT, coverH, tileU, SLOT - srcH, SLOT, srcH, ATLAS_W, ATLAS_H);
		graphics.m_280246_(1f, 1f, 1f, 1f);

		// Remaining seconds, centered on the tile.
		String secs = String.valueOf((int) Math.ceil(remaining / 20.0));
		int lw = font.m_92895_(secs);
		int textX = x + (SLOT - lw) / 2;
		int textY = y + (SLOT - font.f_92710_) / 2 + 1;
		graphics.m_280056_(font, secs, textX, textY, KEY_LABEL_ACTIVE, true);
	}

	private static void resetCooldownTotals() {
		for (int i = 0; i < COOLDOWN_TOTALS.length; i++)
			COOLDOWN_TOTALS[i] = 0;
	}

	@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
	public static final class ForgeHooks {
		/** The vanilla overlays the bar replaces. */
		private static final ResourceLocation[] SURVIVAL_CLUSTER = {
			VanillaGuiOverlay.HOTBAR.id(), VanillaGuiOverlay.PLAYER_HEALTH.id(),
			VanillaGuiOverlay.FOOD_LEVEL.id(), VanillaGuiOverlay.EXPERIENCE_BAR.id(),
			VanillaGuiOverlay.ARMOR_LEVEL.id(), VanillaGuiOverlay.MOUNT_HEALTH.id(),
		};

		@SubscribeEvent
		public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
			Minecraft mc = Minecraft.m_91087_();
			// Vanilla overlays are left alone when the GUI is hidden, HUDs are off or the bar is
			// inactive.
			if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
			if (!NinjaHudLayout.areHudsEnabled()) return;
			if (!OverlayCombatBar.isActive(mc.f_91074_)) return;
			ResourceLocation id = event.getOverlay().id();
			for (ResourceLocation hide : SURVIVAL_CLUSTER) {
				if (id.equals(hide)) {
					// Cancels only the listed survival overlays; all others still draw.
					event.setCanceled(true);
					return;
				}
			}
		}

		private ForgeHooks() {}
	}
}
