package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Earth wall (doton): a wall of earth risen from the ground ahead of the caster, across its line
 * of sight, wider and taller with more power. It stands for a while, then crumbles back into the
 * ground: the blocks it raised are turned back into air.
 */
public class EntityEarthWall extends Entity implements ItemJutsu.IJutsu {
	private static final int LIFE = 600;
	/**
	 * Only spots that were empty and got filled are listed, so crumbling never removes blocks that
	 * stood there before.
	 */
	private final List<BlockPos> raised = new ArrayList<>();

	public EntityEarthWall(EntityType<? extends EntityEarthWall> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntityEarthWall(LivingEntity caster) {
		this(ModEntities.EARTH_WALL.get(), caster.m_9236_());
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.DOTON;
	}

	/** Raises the wall ahead of the caster; false when no block could be placed. */
	public boolean raise(LivingEntity caster, float power) {
		Level level = this.m_9236_();
		Direction facing = caster.m_6350_();
		Direction side = facing.m_122427_();
		BlockPos center = caster.m_20183_().m_5484_(facing, 3);
		// Power 2.5 gives a wall 7 wide and 4 tall, three blocks ahead of the caster.
		int halfWidth = 1 + (int) power;
		int height = 2 + (int) power;
		for (int w = -halfWidth; w <= halfWidth; w++) {
			BlockPos column = center.m_5484_(side, w);
			for (int h = 0; h < height; h++) {
				BlockPos pos = column.m_6630_(h);
				if (level.m_46859_(pos)) {
					level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3);
					this.raised.add(pos);
				}
			}
		}
		this.m_6034_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D);
		if (!this.raised.isEmpty())
			level.m_6263_(null, center.m_123341_(), center.m_123342_(), center.m_123343_(), SoundEvents.f_12442_,
					SoundSource.BLOCKS, 2.0F, 0.6F);
		return !this.raised.isEmpty();
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFE) {
			for (BlockPos pos : this.raised) {
				// A spot changed since the wall rose is left alone; only blocks still of the kind
				// placed are cleared.
				if (this.m_9236_().m_8055_(pos).m_60713_(Blocks.f_50493_))
					this.m_9236_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
			}
			this.m_146870_();
		}
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Age is restored so that a reloaded wall still crumbles on time.
		this.f_19797_ = tag.m_128451_("age");
		for (long pos : tag.m_128467_("raised"))
			this.raised.add(BlockPos.m_122022_(pos));
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("age", this.f_19797_);
		// Positions are packed into longs and unpacked again on load.
		tag.m_128388_("raised", this.raised.stream().mapToLong(BlockPos::m_121878_).toArray());
	}
}
