package net.quavivel.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The summoning scroll of the Karasu puppet.
 */
public class ItemScrollKarasu {
	/**
	 * The scroll unrolled in the air before its puppeteer while the puppet is summoned: it hangs
	 * there, facing where the puppeteer looks, and rolls up after a few seconds.
	 */
	public static class EntityScroll extends ItemJutsu.SizedJutsuEntity {
		/**
		 * 60 ticks, three seconds.
		 */
		private static final int LIFETIME = 60;

		public EntityScroll(EntityType<? extends EntityScroll> type, Level level) {
			super(type, level);
		}

		public EntityScroll(EntityType<? extends EntityScroll> type, LivingEntity owner) {
			this(type, owner.m_9236_());
			this.owner = owner;
		}

		@Override
		protected void tickServer(LivingEntity owner) {
			// Removed on the first tick past LIFETIME, so it lasts 61 ticks.
			if (this.f_19797_ > LIFETIME) {
				this.m_146870_();
				return;
			}
			// 1.5 blocks ahead along the look vector's x and z, 1 block above the feet. Looking
			// straight up or down puts it right over the puppeteer.
			double x = owner.m_20185_() + owner.m_20154_().f_82479_ * 1.5D;
			double z = owner.m_20189_() + owner.m_20154_().f_82481_ * 1.5D;
			this.m_7678_(x, owner.m_20186_() + 1.0D, z, owner.m_146908_(), owner.m_146909_());
		}
	}

	private ItemScrollKarasu() {
	}
}
