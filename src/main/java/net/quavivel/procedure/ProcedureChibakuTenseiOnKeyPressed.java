/*
 * Starts Chibaku Tensei for an entity and refuses while that entity already owns an active ball. A
 * new base ball spawns when the creative check passes, or when the cooldown has expired and the
 * chakra cost is consumed. Success stores a new cooldown end tick in persistent data, plays the
 * sound and sends players a status message. Failure shows a chakra warning or the seconds left on
 * the cooldown.
 */
package net.quavivel.procedure;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.entity.EntityChibakuTenseiBall;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemRinnegan;

public class ProcedureChibakuTenseiOnKeyPressed {
	private static final String COOLDOWN_KEY = "chibakutenseicd";
	/**
	 * 6000 ticks, five minutes at the 20 ticks per second used for the seconds display below.
	 */
	private static final long COOLDOWN_TICKS = 6000L;

	public static void execute(LivingEntity entity) {
		Level world = entity.m_9236_();
		if (EntityChibakuTenseiBall.EntityCustom.hasActiveForOwner(entity)) {
			if (entity instanceof Player player)
				player.m_5661_(Component.m_237115_("chattext.chibakutensei.already_active"), true);
			return;
		}
		Chakra.Pathway cp = Chakra.pathway(entity);
		double cost = ItemRinnegan.getChibaukutenseiChakraUsage(entity);
		long now = world.m_46467_();
		boolean creative = entity instanceof Player player && player.m_7500_();
		// Evaluation order matters: consume runs only after the cooldown check passes, so no
		// chakra is spent while cooling down. The creative path skips both checks and still resets
		// the cooldown.
		if (creative || (now > entity.getPersistentData().m_128454_(COOLDOWN_KEY) && cp.consume(cost))) {
			entity.getPersistentData().m_128356_(COOLDOWN_KEY, now + COOLDOWN_TICKS);
			world.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.CHIBAKUTENSEI.get(), SoundSource.NEUTRAL, 10.0F, 1.0F);
			EntityChibakuTenseiBall.EntityCustom.spawnBase(entity);
			if (entity instanceof Player player)
				player.m_5661_(Component.m_237115_("chattext.chibakutensei.started"), true);
		} else if (cp.getAmount() < cost) {
			// Checked before the cooldown message, so a chakra shortage is reported even while the
			// cooldown is still running.
			cp.warningDisplay();
		} else if (entity instanceof Player player) {
			// Integer division rounds down, so 59 ticks left shows as 2 seconds.
			long remainingSeconds = Math.max(0L, (entity.getPersistentData().m_128454_(COOLDOWN_KEY) - now) / 20L);
			player.m_5661_(Component.m_237110_("chattext.cooldown.formatted", remainingSeconds), true);
		}
	}

	private ProcedureChibakuTenseiOnKeyPressed() {}
}
