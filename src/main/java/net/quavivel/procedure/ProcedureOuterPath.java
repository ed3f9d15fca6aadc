/*
 * Handles the Outer Path key on release: the player needs ninja level 90, and no one else may hold
 * the Ten-Tails. A second use dismisses an existing Gedo Statue or Ten-Tails. Otherwise chakra is
 * spent and a new statue is placed where the player looks. A successful spawn then triggers a
 * sound, an invulnerability value and a server-wide chat announcement.
 */
package net.quavivel.procedure;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.entity.EntityGedoStatue;
import net.quavivel.entity.EntityTenTails;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemRinnegan;

public class ProcedureOuterPath {
	private static final double REQUIRED_NINJA_LEVEL = 90;

	public static void execute(Player player, boolean isPressed) {
		// Only a release (isPressed false) acts, so holding the key does nothing until it is let
		// go.
		if (player == null || player.m_9236_().m_5776_() || player.m_5833_() || isPressed)
			return;
		Level world = player.m_9236_();
		if (PlayerTracker.getNinjaLevel(player) < REQUIRED_NINJA_LEVEL) {
			player.m_5661_(Component.m_237115_("chattext.outerpath.notenoughxp"), false);
			return;
		}
		boolean tenTailsJinchuriki = EntityBijuManager.isJinchurikiOf(player, EntityTenTails.EntityCustom.class);
		// The Ten-Tails jinchuriki may pass this check, but the later jinchuriki check stops them
		// from summoning a new statue, so they can only dismiss.
		if (EntityTenTails.getBijuManager().hasJinchuriki() && !tenTailsJinchuriki) {
			player.m_5661_(Component.m_237115_("chattext.outerpath.hasjinchuriki"), false);
			return;
		}
		player.m_21011_(InteractionHand.MAIN_HAND, true);
		EntityGedoStatue.EntityCustom statue = EntityGedoStatue.getThisEntity(world);
		if (statue != null) {
			// A sitting statue owned by someone else is left alone with a message; any other
			// statue is removed, so using the ability again acts as a dismiss.
			if (statue.isSitting() && !player.m_20148_().equals(statue.getOwnerId()))
				player.m_5661_(Component.m_237115_("chattext.outerpath.already_summoned_other"), false);
			else
				statue.m_146870_();
			return;
		}
		Entity existing = EntityTenTails.getBijuManager().getEntityInWorld(world);
		if (existing != null) {
			existing.m_146870_();
			return;
		}
		if (tenTailsJinchuriki)
			return;
		Chakra.Pathway pathway = Chakra.pathway(player);
		if (!pathway.consume(ItemRinnegan.getOuterPathChakraUsage(player))) {
			pathway.warningDisplay();
			return;
		}
		boolean creativeSittingStatue = player.m_6144_() && player.m_150110_().f_35937_;
		// When both player conditions hold, the statue is built with the extra true flag.
		EntityGedoStatue.EntityCustom newStatue = creativeSittingStatue ? new EntityGedoStatue.EntityCustom(player, true) : new EntityGedoStatue.EntityCustom(player);
		Vec3 summonPoint = getOuterPathSummonPoint(player);
		newStatue.moveToStableSurface(summonPoint.f_82479_, summonPoint.f_82481_, player.m_146908_());
		if (world.m_7967_(newStatue)) {
			// Set only when the spawn succeeds, so a failed spawn grants no invulnerability even
			// though chakra was already spent.
			player.getPersistentData().m_128347_("invulnerableTime", 100.0);
			world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.KUCHIYOSENOJUTSU.get(), SoundSource.NEUTRAL, 2.0F, 0.9F);
			if (world.m_7654_() != null) {
				world.m_7654_().m_6846_().m_240416_(Component.m_237110_("chattext.outerpath.summoned", new Object[]{player.m_5446_(), newStatue.m_5446_()}), false);
			}
		}
	}

	/**
	 * Takes the point hit within 5 blocks along the look (0.3 margin); on null or a miss it uses 5
	 * blocks ahead horizontally at the player's own height, e.g. look (0.6, -0.5, 0.8) from (10,
	 * 64, 10) gives (13, 64, 14).
	 */
	private static Vec3 getOuterPathSummonPoint(Player player) {
		HitResult result = ProcedureUtils.objectEntityLookingAt(player, 5, 0.3, player);
		if (result != null && result.m_6662_() != HitResult.Type.MISS)
			return result.m_82450_();
		Vec3 look = player.m_20252_(1.0F);
		return player.m_20182_().m_82520_(look.f_82479_ * 5.0, 0.0, look.f_82481_ * 5.0);
	}

	private ProcedureOuterPath() {
	}
}
