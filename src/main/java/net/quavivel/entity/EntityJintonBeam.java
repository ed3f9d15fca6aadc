/*
 * A beam that lives for 80 ticks after its shooter starts it. Each server tick it aims along the
 * shooter's current look, clips that line against blocks only, and hands the hit to shoot, which
 * sets the beam length. From tick 60 on, it deals 50 damage to each living creature whose slightly
 * grown box meets the line up to that length. It ends when the shooter is missing or dead or when
 * the time runs out.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Dust release detachment of the primitive world, long form: after charging for three seconds a
 * narrow beam shoots out and erases every creature along its whole length.
 */
public class EntityJintonBeam extends EntityBeamBase.Base implements ItemJutsu.IJutsu {
	private static final int CHARGE_TICKS = 60;
	private static final int FIRE_TICKS = 20;
	/**
	 * Longest reach in blocks before a block cuts it short.
	 */
	private float range = 30.0F;

	public EntityJintonBeam(EntityType<? extends EntityJintonBeam> type, Level level) {
		super(type, level);
	}

	public EntityJintonBeam(LivingEntity shooter, float range) {
		super(ModEntities.JINTON_BEAM.get(), shooter);
		this.range = range;
		this.updatePosition();
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.NINJUTSU;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_()) {
			return;
		}
		LivingEntity shooter = this.getShooter();
		// Lasts while ticksAlive stays at 80 or less, so it fires from tick 60 to tick 80.
		if (shooter == null || !shooter.m_6084_() || this.ticksAlive > CHARGE_TICKS + FIRE_TICKS) {
			this.m_146870_();
			return;
		}
		Vec3 look = shooter.m_20252_(1.0F);
		Vec3 start = this.m_20182_();
		Vec3 end = start.m_82549_(look.m_82490_(this.range));
		// The dust passes through creatures, so only blocks end the beam.
		this.shoot(this.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(start, end,
				net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this)));
		if (this.ticksAlive >= CHARGE_TICKS) {
			// The tip stops at the clipped length, so creatures behind a wall are not struck.
			Vec3 tip = start.m_82549_(look.m_82490_(this.getBeamLength()));
			// The broad box gathers candidates; the filter keeps only those whose box, grown by
			// half a block, is crossed by the start-to-tip segment.
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, new AABB(start, tip).m_82400_(0.5D),
					e -> e != shooter && e.m_6084_() && e.m_20191_().m_82400_(0.5D).m_82371_(start, tip).isPresent())) {
				// The cleared cooldown lets the 50 damage land on every tick of firing.
				living.f_19802_ = 0;
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, shooter), 50.0F);
			}
		}
	}
}
