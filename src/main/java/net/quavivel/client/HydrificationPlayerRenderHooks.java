/*
 * Hides the player, or parts of the player model, while the entity whose id is stored in the
 * player's persistent data under "HydrificationEntityIdKey" is an EntityHydrification.EC.
 * beforePlayer hides parts and records in the instance flags whether any of them was visible.
 * afterPlayer makes exactly the recorded groups visible again and clears the flags, so each Pre
 * must be followed by its Post on the same instance.
 */
package net.quavivel.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.entity.EntityHydrification;

public class HydrificationPlayerRenderHooks {

	private boolean hidRightArm;
	private boolean hidLeftArm;
	private boolean hidLegs;

	@SubscribeEvent
	public void beforePlayer(RenderPlayerEvent.Pre event) {

		Player player = event.getEntity();
		Entity e = player.m_9236_().m_6815_(player.getPersistentData().m_128451_("HydrificationEntityIdKey"));

		if (e instanceof EntityHydrification.EC) {
			// With positive getLiquifyTicks, the whole render is canceled unless m_6047_ is true;
			// it returns before any part is hidden, so no flag is set.
			if (((EntityHydrification.EC) e).getLiquifyTicks() > 0 && !player.m_6047_()) {
				event.setCanceled(true);
				return;
			}

			PlayerModel<?> model = event.getRenderer().m_7200_();
			if (((EntityHydrification.EC) e).isBigArm()) {
				if (player.m_5737_() == HumanoidArm.RIGHT) {
					// The flag is true if either part on that side was visible, and afterPlayer
					// then shows both parts.
					hidRightArm = model.f_102811_.f_104207_ || model.f_103375_.f_104207_;
					model.f_102811_.f_104207_ = false;
					model.f_103375_.f_104207_ = false;
				} else {
					hidLeftArm = model.f_102812_.f_104207_ || model.f_103374_.f_104207_;
					model.f_102812_.f_104207_ = false;
					model.f_103374_.f_104207_ = false;
				}
			}
			if (((EntityHydrification.EC) e).isKey1Pressed()) {
				hidLegs = model.f_102813_.f_104207_ || model.f_102814_.f_104207_
						|| model.f_103377_.f_104207_ || model.f_103376_.f_104207_;
				model.f_102813_.f_104207_ = false;
				model.f_102814_.f_104207_ = false;
				model.f_103377_.f_104207_ = false;
				model.f_103376_.f_104207_ = false;
			}
		}
	}

	@SubscribeEvent
	public void afterPlayer(RenderPlayerEvent.Post event) {
		PlayerModel<?> model = event.getRenderer().m_7200_();

		if (hidRightArm) {
			model.f_102811_.f_104207_ = true;
			model.f_103375_.f_104207_ = true;
			hidRightArm = false;
		}
		if (hidLeftArm) {
			model.f_102812_.f_104207_ = true;
			model.f_103374_.f_104207_ = true;
			hidLeftArm = false;
		}
		if (hidLegs) {
			model.f_102813_.f_104207_ = true;
			model.f_102814_.f_104207_ = true;
			model.f_103377_.f_104207_ = true;
			model.f_103376_.f_104207_ = true;
			hidLegs = false;
		}
	}
}
