/*
 * Builds an ice cell around a living target and keeps it for a power-scaled time. The targeting
 * constructor places the blocks at once and records every position it filled. Each server tick
 * then renews short effects on the target until the age passes the duration. At that point only
 * the recorded positions still holding the placed block are turned to air, and the entity is
 * discarded. Duration, age and the filled positions are saved, so a reloaded prison still melts
 * its own ice. The nested callback picks the target from the caster's line of sight.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Ice prison (hyoton): the foe is shut in a cell of ice that grows out of the air around it,
 * frozen still and chilled for as long as the prison stands; then the ice melts away.
 */
public class EntityIcePrison extends Entity implements ItemJutsu.IJutsu {
	/**
	 * Positions this prison filled; only these are cleared when it melts, so blocks that were
	 * there before are never removed.
	 */
	private final List<BlockPos> ice = new ArrayList<>();
	private LivingEntity target;
	private int duration = 100;

	public EntityIcePrison(EntityType<? extends EntityIcePrison> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntityIcePrison(LivingEntity target, float power) {
		this(ModEntities.ICE_PRISON.get(), target.m_9236_());
		this.target = target;
		// Power scales the life: power 2.5 gives 100 + 100 = 200 ticks, and power 5 gives 300.
		this.duration = 100 + (int) (power * 40.0F);
		this.m_20359_(target);
		BlockPos feet = target.m_20183_();
		for (int x = -1; x <= 1; x++)
			for (int y = -1; y <= 2; y++)
				for (int z = -1; z <= 1; z++) {
					BlockPos pos = feet.m_7918_(x, y, z);
					// Walls take every column but the center; the center column gets only the
					// floor at y -1 and the roof at y 2, leaving the two cells the target stands
					// in open. Of the 36 positions, up to 34 become ice.
					boolean shell = x != 0 || z != 0 || y == -1 || y == 2;
					// Only empty positions are filled, so existing blocks are never overwritten or
					// recorded.
					if (shell && this.m_9236_().m_46859_(pos)) {
						this.m_9236_().m_7731_(pos, Blocks.f_50354_.m_49966_(), 3);
						this.ice.add(pos);
					}
				}
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.HYOTON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		if (this.f_19797_ > this.duration) {
			// A recorded spot that was broken or replaced since is left alone.
			for (BlockPos pos : this.ice)
				if (this.m_9236_().m_8055_(pos).m_60713_(Blocks.f_50354_))
					this.m_9236_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
			this.m_146870_();
			return;
		}
		if (this.target != null && this.target.m_6084_()) {
			// Both effects last 5 ticks and are renewed every tick, so they run out just after the
			// prison melts or the target dies.
			this.target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 10, false, false));
			this.target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 5, 2, false, false));
		}
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		this.duration = tag.m_128451_("duration");
		// Age is restored with the duration; without it, a reloaded prison would restart its
		// count.
		this.f_19797_ = tag.m_128451_("age");
		for (long pos : tag.m_128467_("ice"))
			this.ice.add(BlockPos.m_122022_(pos));
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("duration", this.duration);
		tag.m_128405_("age", this.f_19797_);
		tag.m_128388_("ice", this.ice.stream().mapToLong(BlockPos::m_121878_).toArray());
	}

	/** Imprisons the foe the caster looks at within 20 blocks. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Client calls fail at once. Otherwise success needs a living, targetable entity hit
			// within 20 blocks and the new entity being accepted by the level.
			return !entity.m_9236_().m_5776_() && ProcedureUtils.objectEntityLookingAt(entity, 20.0D) instanceof EntityHitResult hit
					&& hit.m_82443_() instanceof LivingEntity target && ItemJutsu.canTarget(target)
					&& entity.m_9236_().m_7967_(new EntityIcePrison(target, power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 5.0F;
		}
	}
}
