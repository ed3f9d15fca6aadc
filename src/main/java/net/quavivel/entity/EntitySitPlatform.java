/*
 * Seat entity for a single player rider. It spawns 0.1 above the rider, turns the rider's body
 * each tick, moves only vertically under its own gravity, and discards itself once it is empty
 * after tick 2. Each tick where m_5776_ is false and a ServerPlayer is aboard, it passes its tick
 * count to KageBunshinModeManager.tryAutoStartSenjutsuCharge.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.system.KageBunshinModeManager;

public class EntitySitPlatform extends Entity {
	public EntitySitPlatform(EntityType<? extends EntitySitPlatform> type, Level level) {
		super(type, level);
	}

	public EntitySitPlatform(LivingEntity rider) {
		this(ModEntities.SIT_PLATFORM.get(), rider.m_9236_());
		this.m_7678_(rider.m_20185_(), rider.m_20186_() + 0.1, rider.m_20189_(), rider.m_146908_(), 0.0F);
	}

	/**
	 * Mounts only when m_5776_ is false, the rider is non-null and passes m_6084_, shares this
	 * level, and is not already on this platform.
	 */
	public void mountAfterSpawn(ServerPlayer rider) {
		if (!this.m_9236_().m_5776_() && rider != null && rider.m_6084_() && rider.m_9236_() == this.m_9236_()
				&& rider.m_20202_() != this) {
			rider.m_7998_(this, true);
		}
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	/**
	 * Accepts a single passenger, and only a Player.
	 */
	@Override
	protected boolean m_7310_(Entity passenger) {
		return this.m_20197_().isEmpty() && passenger instanceof Player;
	}

	@Override
	public double m_6048_() {
		return -0.25;
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		return EntityDimensions.m_20395_(1.0F, 0.01F);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// When m_5776_ is false, a rider that is not a ServerPlayer is dismounted and the platform
		// is discarded.
		Entity rider = this.m_20197_().isEmpty() ? null : this.m_20197_().get(0);
		if (!this.m_9236_().m_5776_() && rider != null && !(rider instanceof ServerPlayer)) {
			rider.m_8127_();
			this.m_146870_();
			return;
		}
		if (rider instanceof LivingEntity living) {
			living.f_20883_ = living.m_6080_() + 10.0F;
			living.f_20884_ = living.f_20883_;
			if (!this.m_9236_().m_5776_() && living instanceof ServerPlayer serverPlayer) {
				KageBunshinModeManager.tryAutoStartSenjutsuCharge(serverPlayer, this.f_19797_);
			}
		}
		// Vertical-only motion: move by motionY, then set it to zero on the ground or subtract
		// 0.08, then damp it by 0.98. Starting at 0 in the air, it gives -0.0784 for the next
		// tick.
		double motionY = this.m_20184_().f_82480_;
		this.m_6478_(MoverType.SELF, new Vec3(0.0, motionY, 0.0));
		motionY = this.m_20096_() ? 0.0 : motionY - 0.08;
		motionY *= 0.98;
		this.m_20334_(0.0, motionY, 0.0);
		// Ticks 0 to 2 are exempt, so an empty freshly spawned platform survives long enough for
		// mountAfterSpawn to seat a rider.
		if (!this.m_9236_().m_5776_() && !this.m_20160_() && this.f_19797_ > 2) {
			this.m_146870_();
		}
	}
}
