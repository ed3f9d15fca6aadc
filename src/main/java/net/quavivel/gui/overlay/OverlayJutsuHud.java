package net.quavivel.gui.overlay;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.client.JutsuHudState;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuScrollInventory;

/**
 * Jutsu HUD strip: the selected jutsu's name in its nature colour and its XP bar, centred above
 * the hotbar (above the combat bar while the jutsu row is active). Every frame it feeds
 * {@link JutsuHudState} with the player's state, which times the change, cast, XP and no-chakra
 * animations read here.
 */
@OnlyIn(Dist.CLIENT)
public final class OverlayJutsuHud {
	private OverlayJutsuHud() {}

	/** Used when a jutsu has no nature, or there is no jutsu. */
	private static final int NEUTRAL = 0xFF9AA4AC;
	private static final int BAR_WIDTH = 80;
	private static final int BAR_HEIGHT = 2;
	private static final int BAR_BACK = 0xA0121518;
	/** Flash colour over the bar when a jutsu was refused for lack of chakra. */
	private static final int NO_CHAKRA_RED = 0xFFE04040;

	/** Accent colour of a jutsu's nature; chakra natures and kekkei genkai each have their own. */
	public static int natureColor(@Nullable ItemJutsu.JutsuEnum jutsu) {
		ItemJutsu.JutsuEnum.Type type = jutsu == null ? null : jutsu.getType();
		if (type == null)
			return NEUTRAL;
		// This switch expression has no default, so a new Type constant won't compile until it
		// gets a colour here.
		return switch (type) {
			case KATON, SHAKUTON, YOOTON -> 0xFFF0703A;
			case SUITON, HYOTON -> 0xFF4FA3E8;
			case FUTON, SWIFT -> 0xFF8FE6A6;
			case RAITON, RANTON, KOTON -> 0xFFF2E35C;
			case DOTON, JITON -> 0xFFB08A5A;
			case MOKUTON -> 0xFF6FAE4A;
			case YOTON, FUTTON, BAKUTON -> 0xFFE8A040;
			case SHOTON, JINTON -> 0xFFC8A8F0;
			case MEITON, INTON, GENJUTSU -> 0xFFA070D0;
			case SENJUTSU, SIXPATHSENJUTSU, SENNINKA -> 0xFFE8C860;
			case IRYO -> 0xFF70E0A0;
			case BYAKUGAN, TENSEIGAN -> 0xFFD8E4EA;
			case KETSURYUGAN, SHIKOTSUMYAKU, KEKKEIMORA -> 0xFFD04848;
			case TAIJUTSU -> 0xFFA8CFE0;
			case NINJUTSU -> NEUTRAL;
		};
	}

	public static final IGuiOverlay JUTSU_HUD = (ForgeGui gui, GuiGraphics graphics, float partialTick, int sWidth, int sHeight) -> {
		Minecraft mc = Minecraft.m_91087_();
		Player player = mc.f_91074_;
		// On these frames nothing is fed to JutsuHudState.
		if (player == null || mc.f_91066_.f_92062_ || player.m_5833_())
			return;
		long time = JutsuHudState.gameTime();
		boolean rowActive = JutsuScrollInventory.isRowActive(player);
		ItemStack stack = rowActive ? JutsuScrollInventory.peekSelectedQuickStack(player) : player.m_21205_();
		ItemJutsu.JutsuEnum jutsu = stack.m_41720_() instanceof ItemJutsu.Base ? ItemJutsu.getCurrentJutsu(stack) : null;
		int color = natureColor(jutsu);
		// Fed before the checks below, so frames without a held jutsu still reach JutsuHudState,
		// with the neutral colour.
		JutsuHudState.observe(player, time, color);
		if (!(stack.m_41720_() instanceof ItemJutsu.Base base) || jutsu == null)
			return;
		render(graphics, mc.f_91062_, base, stack, jutsu, color, rowActive, time, partialTick, sWidth, sHeight);
	};

	private static void render(GuiGraphics graphics, Font font, ItemJutsu.Base base, ItemStack stack,
			ItemJutsu.JutsuEnum jutsu, int color, boolean rowActive, long time, float partialTick,
			int sWidth, int sHeight) {
		// Above the hotbar, or above the combat bar's 32-pixel cells while the row is active.
		int y = sHeight - (rowActive ? 62 : 52);
		int centerX = sWidth / 2;

		// A jutsu change cross-fades the accent from the previous nature's colour.
		float change = JutsuHudState.jutsuChange(time, partialTick);
		// Values of 1 or more leave the plain nature colour.
		int accent = change < 1f ? JutsuHudState.lerpColor(JutsuHudState.natureColorBefore(), color, JutsuHudState.easeOut(change)) : color;
		// A cast briefly brightens the name towards white.
		float cast = JutsuHudState.cast(time, partialTick);
		if (cast < 1f)
			accent = JutsuHudState.lerpColor(0xFFFFFFFF, accent, cast);
		// The name sits 10 pixels above the bar, in the same accent.
		graphics.m_280653_(font, jutsu.getName(), centerX, y - 10, accent);

		int xp = base.getCurrentJutsuXp(stack);
		// Kept at least 1 so a zero requirement cannot divide by zero. 30 of 120 xp fills a
		// quarter, which is 20 of 80 pixels.
		int required = Math.max(1, base.getCurrentJutsuRequiredXp(stack));
		float fill = Mth.m_14036_(xp / (float) required, 0f, 1f);
		// An XP gain grows the bar from the old value with a small overshoot.
		float gain = JutsuHudState.xpGain(time, partialTick);
		if (gain < 1f) {
			float before = Mth.m_14036_(JutsuHudState.xpBefore() / (float) required, 0f, 1f);
			// This blend is not clamped, so fill is clamped again where the width is drawn.
			fill = before + (fill - before) * JutsuHudState.overshoot(gain);
		}
		int left = centerX - BAR_WIDTH / 2;
		// The backing is one pixel larger than the bar on every side.
		graphics.m_280509_(left - 1, y - 1, left + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, BAR_BACK);
		graphics.m_280509_(left, y, left + Math.round(BAR_WIDTH * Mth.m_14036_(fill, 0f, 1f)), y + BAR_HEIGHT, accent);
		// Crossing the mastery notch pulses the bar's outline.
		float notch = JutsuHudState.notchCross(time, partialTick);
		// The outline sits one pixel outside the backing and fades as notch nears 1.
		if (notch < 1f)
			graphics.m_280637_(left - 2, y - 2, BAR_WIDTH + 4, BAR_HEIGHT + 4, JutsuHudState.withAlpha(0xFFFFFFFF, 1f - notch));
		float noChakra = JutsuHudState.noChakra(time, partialTick);
		// The red flash covers the whole bar width, not just the filled part, and fades as
		// noChakra nears 1.
		if (noChakra < 1f)
			graphics.m_280509_(left, y, left + BAR_WIDTH, y + BAR_HEIGHT, JutsuHudState.withAlpha(NO_CHAKRA_RED, 1f - noChakra));
	}
}
