package net.quavivel;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Render-state queries shared by models and render hooks.
 */
public class PlayerRender {
	/** Persistent-data key holding the entity id whose skin this player is drawn with. */
	public static final String SKIN_CLONE_TARGET_KEY = "SkinCloningTargetId";

	/**
	 * True while the entity runs with nothing else owning its arms: not riding, not using an item,
	 * not swinging, not a spectator or flying player, and moving at least about 0.35 blocks a tick
	 * (squared 0.125) horizontally and vertically combined, or sprinting.
	 */
	public static boolean shouldNarutoRun(LivingEntity entity) {
		// A null entity never runs this way.
		if (entity == null || entity.m_20159_() || entity.m_6117_() || entity.f_20911_)
			return false;
		if (entity instanceof Player player && (player.m_5833_() || player.m_150110_().f_35935_))
			return false;
		if (entity.m_20142_())
			return true;
		// Movement since the previous tick. With 0.3 horizontal and 0.2 vertical, 0.09 + 0.04 =
		// 0.13 passes the check. Falling 0.4 a tick also passes it.
		double dx = entity.m_20185_() - entity.f_19854_;
		double dy = entity.m_20186_() - entity.f_19855_;
		double dz = entity.m_20189_() - entity.f_19856_;
		return dx * dx + dy * dy + dz * dz >= 0.125D;
	}

	/** True while the player is set to be drawn as another player (skin cloning). */
	public static boolean hasSkinCloneTarget(Player player) {
		// Only the key's presence is checked, not its value.
		return player != null && player.getPersistentData().m_128441_(SKIN_CLONE_TARGET_KEY);
	}
}
