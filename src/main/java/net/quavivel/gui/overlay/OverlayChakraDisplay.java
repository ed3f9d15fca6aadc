/*
 * Draws two client HUD bars as Forge overlays: a chakra bar left of screen center and a senjutsu
 * bar to the right. Both stack 4-pixel rows, adding a row above for each further multiple of the
 * maximum. The chakra value eases upward through smoothedChakra but drops at once. The senjutsu
 * bar reads the public static fields set elsewhere, eases its own display ratio, and fades that
 * ratio out when hidden or stale. The two reset methods clear this shared state.
 */
package net.quavivel.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;

public class OverlayChakraDisplay {

	public static int warningTime = 0;
	public static boolean showSageBar = false;
	public static boolean senjutsuHudVisible = false;
	public static boolean senjutsuHudActive = false;
	public static boolean senjutsuHudGathering = false;
	public static int senjutsuHudType = 0;
	public static float senjutsuHudAmount = 0;
	public static float senjutsuHudMax = 100;
	public static int senjutsuHudLastClientTick = 0;
	private static float senjutsuHudDisplayRatio = 0;

	private static final ResourceLocation SAGE_FLAMES = new ResourceLocation("quavivel", "textures/flames_white.png");
	private static double chakraDisplayAmount = -1;
	private static long chakraDisplayNanos = 0;

	/**
	 * Returns the amount to draw. The first call after a reset (amount below 0) snaps to the
	 * target, and any decrease also snaps. An increase closes 1-exp(-12*dt) of the gap: with dt
	 * 0.05 that is about 45%, so 50 toward 100 shows about 72.6.
	 */
	private static double smoothedChakra(double target) {
		long now = Util.m_137569_();
		if (chakraDisplayAmount < 0) {
			chakraDisplayNanos = now;
			chakraDisplayAmount = target;
			return target;
		}
		// Clock difference divided by 1e9, with negative gaps counted as zero and capped at 0.25.
		// Even after a long pause a single step closes at most about 95% of the gap.
		double dt = Math.min(0.25, Math.max(0, (now - chakraDisplayNanos) / 1000000000.0));
		chakraDisplayNanos = now;
		if (target <= chakraDisplayAmount) {
			chakraDisplayAmount = target;
			return target;
		}
		chakraDisplayAmount += (target - chakraDisplayAmount) * (1.0 - Math.exp(-dt * 12.0));
		// Finishes the ease once it is within 0.05, so the display reaches the target exactly
		// instead of approaching it forever.
		if (target - chakraDisplayAmount < 0.05)
			chakraDisplayAmount = target;
		return chakraDisplayAmount;
	}

	public static void resetClientChakraHud() {
		// A negative value makes the next smoothedChakra call snap to its target.
		chakraDisplayAmount = -1;
	}

	public static void resetClientSenjutsuHud() {
		showSageBar = false;
		senjutsuHudVisible = false;
		senjutsuHudActive = false;
		senjutsuHudGathering = false;
		senjutsuHudType = 0;
		senjutsuHudAmount = 0;
		senjutsuHudMax = 100;
		senjutsuHudLastClientTick = 0;
		senjutsuHudDisplayRatio = 0;
	}


	@OnlyIn(Dist.CLIENT)
	public static final IGuiOverlay CHAKRA_BAR = (ForgeGui gui, GuiGraphics graphics, float partialTick, int sWidth, int sHeight) -> {
		Minecraft mc = Minecraft.m_91087_();

		Player entity = mc.f_91074_;
		if (entity == null)
			return;

		// Returning here also skips the warningTime countdown at the end of the lambda.
		if (!PlayerTracker.isNinja(entity) && !Chakra.hasUsableClientChakra(entity))
			return;

		double chakraMax = Chakra.getClientHudMax(entity);
		if (chakraMax > 0) {
			int color = 0xFFFF0000;
			// With warningTime at 0 this is cyan. While counting down it flips between red and
			// cyan every 10 frames.
			if (warningTime % 20 < 10) {
				color = 0xFF00FFFF;
			}

			double chakraAmount = smoothedChakra(Chakra.getClientHudAmount(entity));
			// Example: amount 250 of max 100 gives stacks 2.5 and fraction 0.5. That makes 3 rows,
			// top at sHeight-17, with only the top row drawn at half width (40 px). An exact 200
			// gives fraction 0, which is raised to 1 so the top row is full.
			double stacks = chakraMax > 0 ? chakraAmount / chakraMax : 0;
			double fraction = stacks - Math.floor(stacks);
			fraction = (stacks != 0 && fraction == 0) ? 1.0 : fraction;

			int bartop = sHeight - (4 * (((int) Math.ceil(stacks)) - 1) + 9);
			int left = sWidth / 2 - 206;
			int w = 80;

			graphics.m_280509_(left - 1, bartop - 1, left + w + 1, sHeight - 5, 0xFF202020);

			for (int i = bartop; i <= sHeight - 9; i += 4) {
				int sw = (int) ((i == bartop ? fraction : 1.0) * w);
				// Only the bottom row carries the warning color; rows above it are yellow.
				int color2 = i == (sHeight - 9) ? color : 0xFFFFFF00;

				graphics.m_280509_(left, i, left + sw, i + 3, color2);
			}

			String s = String.format("%d/%d", (int) chakraAmount, (int) chakraMax);
			int slen = mc.f_91062_.m_92895_(s);
			graphics.m_280056_(mc.f_91062_, s, left + 40 - (slen / 2), bartop - 10, color, true);
		}

		if (warningTime > 0)
			warningTime--;
	};
	@OnlyIn(Dist.CLIENT)
	public static final IGuiOverlay SENJUTSU_BAR = (ForgeGui gui, GuiGraphics graphics, float partialTick, int sWidth, int sHeight) -> {
		Minecraft mc = Minecraft.m_91087_();
		Player entity = mc.f_91074_;
		if (entity == null || (!PlayerTracker.isNinja(entity) && !Chakra.hasUsableClientChakra(entity))) {
			resetClientSenjutsuHud();
			return;
		}
		int now = entity.f_19797_;
		// Stale means neither active nor gathering, and more than 40 player ticks since the last
		// update.
		boolean stale = !senjutsuHudActive && !senjutsuHudGathering && now - senjutsuHudLastClientTick > 40;
		if (!senjutsuHudVisible || stale || senjutsuHudMax <= 0) {
			// Nothing is drawn while fading; the ratio just decays 28% per frame, so the next
			// showing grows from near zero.
			senjutsuHudDisplayRatio += (0 - senjutsuHudDisplayRatio) * 0.28f;
			if (senjutsuHudDisplayRatio <= 0.003F) senjutsuHudDisplayRatio = 0;
			return;
		}

		float targetAmount = Math.max(0, senjutsuHudAmount);
		float targetMax = Math.max(1, senjutsuHudMax);
		float targetStacks = Math.max(0, targetAmount / targetMax);
		// Eases 32% of the gap per frame. For example, ratio 0 toward 1.5 gives 0.48.
		senjutsuHudDisplayRatio += (targetStacks - senjutsuHudDisplayRatio) * 0.32f;

		double senjutsuAmount = Math.max(0, senjutsuHudDisplayRatio * targetMax);
		double stacks = senjutsuAmount / targetMax;
		double fraction = stacks - Math.floor(stacks);
		fraction = (stacks != 0 && fraction == 0) ? 1.0 : fraction;

		// At least one row is kept, so an empty gauge still shows its bottom row's backing;
		// zero-width rows are skipped below.
		int rows = Math.max(1, (int) Math.ceil(stacks));
		int bottomRowTop = sHeight - 9;
		int bartop = bottomRowTop - 4 * (rows - 1);
		// Keeps the 80-px bar plus its border inside the right screen edge.
		int left = Math.min(sWidth - 82, sWidth / 2 + 126);
		int w = 80;

		int bottomColor = senjutsuHudGathering ? 0xFFB6FF4A : 0xFF35F46A;
		int stackColor = senjutsuHudGathering ? 0xFFE3FF67 : 0xFF9DFF27;
		int textColor = bottomColor;

		int barBottom = bottomRowTop + 4;
		int flameW = w + 10;
		int flameH = barBottom - bartop + 25;
		// Cycles frames 0 to 3, each held 2 ticks. The texture is treated as four frames stacked
		// vertically, each flameH tall.
		int flameFrame = (now % 8) / 2;
		float flameAlpha = senjutsuHudGathering ? 1.0F : 0.86F;
		float flameR = 0.00F;
		float flameG = senjutsuHudGathering ? 1.0F : 0.95F;
		float flameB = senjutsuHudGathering ? 0.25F : 0.00F;
		RenderSystem.enableBlend();
		graphics.m_280246_(flameR, flameG, flameB, flameAlpha);
		graphics.m_280163_(SAGE_FLAMES, left - 5, bartop - 20, 0.0F, flameFrame * (float) flameH, flameW, flameH, flameW, flameH * 4);
		// Restores white so later draws are not tinted.
		graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);

		graphics.m_280509_(left - 1, bartop - 1, left + w + 1, bottomRowTop + 4, 0xFF202020);
		for (int i = bartop; i <= bottomRowTop; i += 4) {
			int sw = (int) ((i == bartop ? fraction : 1.0) * w);
			if (sw <= 0) continue;
			int color2 = i == bottomRowTop ? bottomColor : stackColor;
			graphics.m_280509_(left, i, left + sw, i + 3, color2);
		}

		// The text shows the raw target values, not the eased ratio.
		String s = String.format("%d/%d", (int) targetAmount, (int) targetMax);
		int slen = mc.f_91062_.m_92895_(s);
		graphics.m_280056_(mc.f_91062_, s, left + 40 - (slen / 2), bartop - 10, textColor, true);
	};

}
