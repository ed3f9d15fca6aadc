package net.quavivel.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.combat.client.NYCombatClientState;

/**
 * Crosshair-layer lock-on readout: brackets round the crosshair, the locked target's name and its
 * health bar. Shown under the same conditions as the in-world lock-on rings: a locked, living,
 * visible target within 26 blocks while combat is enabled.
 */
@OnlyIn(Dist.CLIENT)
public final class OverlayNYCombatLockOn {
	private OverlayNYCombatLockOn() {}

	/**
	 * Compared squared to avoid a square root: 676 is 26 blocks.
	 */
	private static final double MAX_RANGE_SQR = 26.0D * 26.0D;
	private static final int BRACKET = 0xE0E3EAEC;
	private static final int NAME = 0xFFD8E4EA;
	private static final int BAR_BACK = 0xA0121518;
	private static final int BAR_FILL = 0xFFD04848;
	private static final int BAR_WIDTH = 60;

	/** The locked target the readout is shown for, or null when nothing is shown. */
	public static LivingEntity shownTarget(Minecraft mc) {
		int targetId = NYCombatClientState.getLockOnTargetId();
		// A negative id shows nothing.
		if (targetId < 0 || mc.f_91074_ == null || mc.f_91073_ == null || !NYCombatClientState.isEnabled())
			return null;
		Entity entity = mc.f_91073_.m_6815_(targetId);
		// The player itself, and targets beyond 26 blocks, are never shown.
		if (!(entity instanceof LivingEntity living) || living == mc.f_91074_ || !living.m_6084_()
				|| living.m_213877_() || living.m_20177_(mc.f_91074_) || mc.f_91074_.m_20280_(living) > MAX_RANGE_SQR)
			return null;
		return living;
	}

	public static final IGuiOverlay LOCK_ON = (ForgeGui gui, GuiGraphics graphics, float partialTick, int sWidth, int sHeight) -> {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91066_.f_92062_)
			return;
		LivingEntity target = shownTarget(mc);
		if (target == null)
			return;
		int cx = sWidth / 2;
		int cy = sHeight / 2;
		// Brackets pulse in and out by up to two pixels.
		float age = target.f_19797_ + partialTick;
		// The sine of age × 0.22 swings the gap between 7 and 11 pixels, one cycle about every 29
		// ticks.
		int gap = 9 + Math.round(Mth.m_14031_(age * 0.22F) * 2.0F);
		// Each corner is a 4-pixel horizontal and vertical stroke meeting at cx ± gap, cy ± gap.
		graphics.m_280315_(cx - gap, cx - gap + 4, cy - gap, BRACKET);
		graphics.m_280656_(cx - gap, cy - gap, cy - gap + 4, BRACKET);
		graphics.m_280315_(cx + gap - 4, cx + gap, cy - gap, BRACKET);
		graphics.m_280656_(cx + gap, cy - gap, cy - gap + 4, BRACKET);
		graphics.m_280315_(cx - gap, cx - gap + 4, cy + gap, BRACKET);
		graphics.m_280656_(cx - gap, cy + gap - 4, cy + gap, BRACKET);
		graphics.m_280315_(cx + gap - 4, cx + gap, cy + gap, BRACKET);
		graphics.m_280656_(cx + gap, cy + gap - 4, cy + gap, BRACKET);

		// The name sits 6 pixels below the lower brackets and the bar 11 below the name, so both
		// move with the pulse.
		int top = cy + gap + 6;
		graphics.m_280653_(mc.f_91062_, target.m_5446_(), cx, top, NAME);
		// A maximum health of 0 or less shows an empty bar instead of dividing by it.
		float health = target.m_21233_() <= 0.0F ? 0.0F : Mth.m_14036_(target.m_21223_() / target.m_21233_(), 0.0F, 1.0F);
		int left = cx - BAR_WIDTH / 2;
		int barY = top + 11;
		graphics.m_280509_(left - 1, barY - 1, left + BAR_WIDTH + 1, barY + 3, BAR_BACK);
		graphics.m_280509_(left, barY, left + Math.round(BAR_WIDTH * health), barY + 2, BAR_FILL);
	};
}
