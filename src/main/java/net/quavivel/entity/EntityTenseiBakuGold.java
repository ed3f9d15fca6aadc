/*
 * A beam entity that, after the base class update, casts a ray from its own position along the
 * shooter's look vector out to range, passes the resulting hit to shoot, and on every fifth
 * ticksAlive value damages living entities whose boxes, grown by 1.5, the start-to-tip segment
 * crosses. The second constructor scales range and damage from the cast power, and the nested
 * Jutsu callback spawns one beam per cast. When ticksAlive passes LIFE, or the shooter is null or
 * fails m_6084_, the entity removes itself and stops.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Golden wheel rebirth explosion (tenseigan): a pillar of golden chakra driven from the hand; it
 * grows in over a second and sears everything along it, then blows apart where it ends.
 */
public class EntityTenseiBakuGold extends EntityBeamBase.Base implements ItemJutsu.IJutsu {
	/**
	 * Lifetime in ticksAlive steps; the last damage pulse lands at LIFE - LIFE % 5, which is 40
	 * here because 40 is a multiple of 5.
	 */
	private static final int LIFE = 40;
	private float range = 40.0F;
	private float damage = 30.0F;

	public EntityTenseiBakuGold(EntityType<? extends EntityTenseiBakuGold> type, Level level) {
		super(type, level);
	}

	public EntityTenseiBakuGold(LivingEntity shooter, float power) {
		super(ModEntities.TENSEI_BAKU_GOLD.get(), shooter);
		// Both values grow linearly with power: at getMaxPower's 10 the range is 60 and damage 70,
		// while at power 0 both are 20.
		this.range = 20.0F + power * 4.0F;
		this.damage = 20.0F + power * 5.0F;
		this.updatePosition();
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.TENSEIGAN;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_()) {
			return;
		}
		LivingEntity shooter = this.getShooter();
		if (shooter == null || !shooter.m_6084_() || this.ticksAlive > LIFE) {
			this.m_146870_();
			return;
		}
		Vec3 start = this.m_20182_();
		HitResult block = this.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(start, start.m_82549_(shooter.m_20252_(1.0F).m_82490_(this.range)),
				net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
		this.shoot(block);
		// Each pulse deals a quarter of damage, for example 17.5 at power 10, to every entity the
		// filter accepts.
		if (this.ticksAlive % 5 == 0) {
			Vec3 tip = block.m_82450_();
			// The query box spans start to tip, grown by 1.5, and the filter then keeps only
			// entities whose own grown box the segment actually crosses, so diagonal beams do not
			// hit everything in the broad box.
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, new AABB(start, tip).m_82400_(1.5D),
					e -> e != shooter && e.m_6084_() && e.m_20191_().m_82400_(1.5D).m_82371_(start, tip).isPresent())) {
				living.f_19802_ = 0;
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, shooter), this.damage * 0.25F);
			}
			// The explosion fires once, on the final pulse, and only if the ray stopped on a
			// block; a beam that reaches full range in open air ends without one.
			if (this.ticksAlive == LIFE - LIFE % 5 && block.m_6662_() != HitResult.Type.MISS) {
				this.m_9236_().m_255391_(shooter, tip.f_82479_, tip.f_82480_, tip.f_82481_, 4.0F, false, Level.ExplosionInteraction.NONE);
			}
		}
	}

	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			return entity.m_9236_().m_7967_(new EntityTenseiBakuGold(entity, power));
		}

		@Override
		public float getPowerupDelay() {
			return 10.0F;
		}

		@Override
		public float getMaxPower() {
			return 10.0F;
		}
	}
}
