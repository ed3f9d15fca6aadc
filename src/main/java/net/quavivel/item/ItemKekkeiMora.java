/*
 * Registers the single EIGHTY_GODS technique and its entity: the callback spawns an Entity80Gods
 * sized by the charged power and placed behind the caster, which then copies the caster's facing
 * and strikes a cone ahead on a fixed cadence until its lifetime runs out.
 */
package net.quavivel.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;

/**
 * Otsutsuki techniques.
 */
public class ItemKekkeiMora {
	public static final ItemJutsu.JutsuEnum EIGHTY_GODS = new ItemJutsu.JutsuEnum(0, "eighty_gods", 'S', 400, 500d,
			new EightyGodsJutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.KEKKEIMORA, EIGHTY_GODS);
		}
	}

	/** The figure grows with the charged power. */
	private static class EightyGodsJutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Power becomes the entity's scale, capped at 4 by getMaxPower.
			return entity.m_9236_().m_7967_(new Entity80Gods(ModEntities.EIGHTY_GODS.get(), entity, power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 4.0F;
		}
	}

	/**
	 * The eighty gods vacuum attack: a giant figure behind the caster throws fists ahead, hitting
	 * everything in front with ninjutsu damage every few ticks for two seconds.
	 */
	public static class Entity80Gods extends ItemJutsu.SizedJutsuEntity {
		private static final int DURATION = 40;

		public Entity80Gods(EntityType<? extends Entity80Gods> type, Level level) {
			super(type, level);
		}

		public Entity80Gods(EntityType<? extends Entity80Gods> type, LivingEntity owner, float scale) {
			this(type, owner.m_9236_());
			this.owner = owner;
			this.setSize(scale);
			// Placed scale blocks back along the owner's full look vector, so a caster looking
			// down has the figure above as well as behind.
			Vec3 behind = owner.m_20182_().m_82546_(owner.m_20154_().m_82490_(scale));
			this.m_7678_(behind.f_82479_, behind.f_82480_, behind.f_82481_, owner.m_146908_(), owner.m_146909_());
		}

		public float getEntityScale() {
			return this.getSize();
		}

		@Override
		protected void tickServer(LivingEntity owner) {
			if (this.f_19797_ > DURATION) {
				this.m_146870_();
				return;
			}
			this.m_146922_(owner.m_146908_());
			this.m_146926_(owner.m_146909_());
			// Hits on every tick count divisible by 4; at scale 4 the cone reaches 32 blocks and
			// each hit deals 16.
			if (this.f_19797_ % 4 == 0) {
				for (LivingEntity target : ItemJutsu.targetsInCone(owner, 8.0D * this.getEntityScale(), 0.7D)) {
					// Clearing the hurt cooldown lets each four-tick hit land; otherwise the
					// target's post-damage immunity would swallow some of them.
					target.f_19802_ = 0;
					target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 4.0F * this.getEntityScale());
				}
			}
		}
	}

	private ItemKekkeiMora() {
	}
}
