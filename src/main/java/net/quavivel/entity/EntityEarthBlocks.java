package net.quavivel.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.gravity.GravityBlockSafety;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * A mass of earth torn out of the ground: it carries the blocks it took (by their offset from its
 * own position), flies or falls as one body and crashes when it lands or its fall time runs out,
 * hurting what is under it and scattering its blocks.
 */
public class EntityEarthBlocks {
	private EntityEarthBlocks() {
	}

	public static class Base extends EntityScalableProjectile.Base {
		private static final EntityDataAccessor<CompoundTag> BLOCKS = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135042_);
		private final Map<Vec3, BlockState> blocksMap = new HashMap<>();
		private final List<BlockPos> blockposList = new ArrayList<>();
		private int fallTime = 200;
		private boolean impacted;
		private boolean explodeOnImpact;

		public Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
			this.setOGSize(1.0F, 1.0F);
		}

		/** Tears the given blocks out as one mass, standing at their bottom centre. */
		@SuppressWarnings("unchecked")
		public Base(Level level, List<? extends BlockPos> blocks) {
			this((EntityType<? extends Base>) ModEntities.EARTH_BLOCKS.get(), level);
			double x = 0.0D;
			double z = 0.0D;
			// Bottom of the mass is the lowest block. With an empty list the position stays
			// unchanged.
			int minY = Integer.MAX_VALUE;
			for (BlockPos pos : blocks) {
				x += pos.m_123341_() + 0.5D;
				z += pos.m_123343_() + 0.5D;
				minY = Math.min(minY, pos.m_123342_());
			}
			if (!blocks.isEmpty()) {
				// The position must be set before captureBlocks, because the offsets are taken
				// from it.
				this.m_6034_(x / blocks.size(), minY, z / blocks.size());
			}
			this.captureBlocks(blocks);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(BLOCKS, new CompoundTag());
		}

		/** Blocks carried, keyed by offset from this entity (block centre on x and z, bottom on y). */
		public Map<Vec3, BlockState> getBlocksMap() {
			return this.blocksMap;
		}

		/** Where in the world the carried blocks were taken from. */
		public List<BlockPos> getBlockposList() {
			return this.blockposList;
		}

		/** Whether it blows up when it comes down. */
		public void explodeOnImpact(boolean explode) {
			this.explodeOnImpact = explode;
		}

		/** Ticks left before it comes down no matter what. */
		public void setFallTime(int ticks) {
			this.fallTime = ticks;
		}

		/** Takes the blocks at these places (the caller clears them from the world). */
		public void captureBlocks(List<? extends BlockPos> list) {
			for (BlockPos pos : list) {
				BlockState state = this.m_9236_().m_8055_(pos);
				if (!state.m_60795_()) {
					// Offsets are taken from the current position. Blocks that read as air are
					// skipped, so they are neither carried nor later removed.
					this.blocksMap.put(new Vec3(pos.m_123341_() + 0.5D - this.m_20185_(), pos.m_123342_() - this.m_20186_(), pos.m_123343_() + 0.5D - this.m_20189_()), state);
					this.blockposList.add(pos.m_7949_());
				}
			}
			this.fitSize();
			this.syncStoredBlocks();
		}

		/** Takes the given states, keyed by their offset from this entity. */
		public void captureBlockStates(Map<BlockPos, BlockState> blocks) {
			for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
				BlockPos p = entry.getKey();
				// The keys are used as offsets as they stand, not made relative to this entity.
				this.blocksMap.put(new Vec3(p.m_123341_(), p.m_123342_(), p.m_123343_()), entry.getValue());
			}
			this.fitSize();
			this.syncStoredBlocks();
		}

		private void fitSize() {
			double extent = 0.5D;
			for (Vec3 v : this.blocksMap.keySet()) {
				// Size covers the farthest block on any axis: an offset of (2, 0, -1) gives an
				// extent of 2.5 and a scale of 5.
				extent = Math.max(extent, Math.max(Math.abs(v.f_82479_), Math.max(Math.abs(v.f_82480_), Math.abs(v.f_82481_))) + 0.5D);
			}
			this.setEntityScale((float) extent * 2.0F);
		}

		/** Sends the carried blocks to the clients that draw them. */
		public void syncStoredBlocks() {
			CompoundTag tag = new CompoundTag();
			ListTag list = new ListTag();
			for (Map.Entry<Vec3, BlockState> entry : this.blocksMap.entrySet()) {
				CompoundTag block = NbtUtils.m_129202_(entry.getValue());
				block.m_128347_("ox", entry.getKey().f_82479_);
				block.m_128347_("oy", entry.getKey().f_82480_);
				block.m_128347_("oz", entry.getKey().f_82481_);
				list.add(block);
			}
			tag.m_128365_("blocks", list);
			// The whole map is resent as one tag; clients rebuild their map from it.
			this.f_19804_.m_135381_(BLOCKS, tag);
		}

		private void readBlocks(CompoundTag tag) {
			this.blocksMap.clear();
			// Reads a list of compound tags (type 10). A missing key gives an empty list, so the
			// map ends up empty.
			ListTag list = tag.m_128437_("blocks", 10);
			for (int i = 0; i < list.size(); i++) {
				CompoundTag block = list.m_128728_(i);
				this.blocksMap.put(new Vec3(block.m_128459_("ox"), block.m_128459_("oy"), block.m_128459_("oz")),
						NbtUtils.m_247651_(this.m_9236_().m_246945_(net.minecraft.core.registries.Registries.f_256747_), block));
			}
		}

		@Override
		public void m_7350_(EntityDataAccessor<?> key) {
			super.m_7350_(key);
			// Only clients rebuild from the synced tag; the server keeps its own map.
			if (BLOCKS.equals(key) && this.m_9236_().m_5776_()) {
				this.readBlocks(this.f_19804_.m_135370_(BLOCKS));
			}
		}

		/** Whether it may tear up and drop blocks here (the mob griefing rule). */
		public boolean griefingAllowed() {
			return this.m_9236_().m_46469_().m_46207_(GameRules.f_46132_);
		}

		/** Share of the carried blocks that fall back as blocks when it crashes. */
		protected float getImpactFallingBlockChance() {
			return 0.25F;
		}

		protected int getImpactParticleCount() {
			return 8;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_() || this.impacted) {
				return;
			}
			// The blocks leave the ground when the mass first moves, not when it is made, so a
			// mass that is thrown away unspawned takes nothing with it.
			if (this.getTicksAlive() == 1 && this.griefingAllowed()) {
				for (BlockPos pos : this.blockposList) {
					BlockState state = this.m_9236_().m_8055_(pos);
					if (GravityBlockSafety.canRemoveForGravity(this.m_9236_(), pos, state)) {
						this.m_9236_().m_7471_(pos, false);
					}
				}
			}
			// Landing counts only after tick 2. The mass may start on the ground it was torn from,
			// and that must not end it at once.
			if (--this.fallTime <= 0 || this.onGround && this.getTicksAlive() > 2) {
				// Set before the crash so the impact paths cannot run it a second time.
				this.impacted = true;
				// Damage is 4 plus 0.5 per block, capped at 100: 40 blocks deal 24, and 192 or
				// more deal the cap.
				this.onImpact(Math.min(100.0F, this.blocksMap.size() * 0.5F + 4.0F));
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result.m_6662_() == HitResult.Type.BLOCK && !this.impacted) {
				this.impacted = true;
				this.onImpact(Math.min(100.0F, this.blocksMap.size() * 0.5F + 4.0F));
			}
		}

		/** The crash: hurts what is under it and drops some of its blocks back into the world. */
		protected void onImpact(float impactDamage) {
			LivingEntity shooter = this.shootingEntity;
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(1.0D),
					e -> e != shooter && e.m_6084_())) {
				// Without a shooter the damage still has a source: this entity itself.
				living.m_6469_(shooter != null ? ItemJutsu.causeJutsuDamage(this, shooter) : this.m_269291_().m_269318_(this, null), impactDamage);
			}
			if (this.explodeOnImpact) {
				// Blast strength grows with size: a scale of 5 gives 7. It breaks blocks only
				// where griefing is allowed.
				this.m_9236_().m_255391_(shooter, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2.0F + this.getEntityScale(), false,
						this.griefingAllowed() ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
			}
			if (this.griefingAllowed()) {
				for (Map.Entry<Vec3, BlockState> entry : this.blocksMap.entrySet()) {
					// Each block has its own 25% chance. One lands only where the spot is empty,
					// so nothing in the world is overwritten.
					if (this.f_19796_.m_188501_() < this.getImpactFallingBlockChance()) {
						Vec3 p = this.m_20182_().m_82549_(entry.getKey());
						BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
						if (this.m_9236_().m_46859_(pos)) {
							this.m_9236_().m_46597_(pos, entry.getValue());
						}
					}
				}
			}
			this.m_146870_();
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.fallTime = tag.m_128451_("fallTime");
			this.readBlocks(tag.m_128469_("carried"));
			// Reloaded blocks are sent out again so that clients can draw them.
			this.syncStoredBlocks();
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128405_("fallTime", this.fallTime);
			// Refreshes the synced tag so the saved copy matches the current map.
			this.syncStoredBlocks();
			tag.m_128365_("carried", this.f_19804_.m_135370_(BLOCKS));
		}
	}
}
