/*
 * Builds a wooden box around a targeted spot when a jutsu is used. Jutsu.createJutsu casts a ray
 * from the user's eyes, and on a block hit spawns an EC there on the non-m_5776_ side. On its
 * first update that EC affects living entities in the box, collects wall positions, hands them to
 * EventSetBlocks and then discards itself. The static PROTECTED_BLOCKS map is shared by every EC
 * and by BreakHook, which uses it to block player breaking of those positions until each
 * position's expiry time.
 */
package net.quavivel.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.event.EventSetBlocks;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

public class EntityWoodPrison {

	public static class EC extends Entity implements ItemJutsu.IJutsu {

		// Prison block positions mapped to the game time until which players can't break them
		private static final Map<BlockPos, Long> PROTECTED_BLOCKS = new HashMap<>();

		/**
		 * Set only by the targeted constructor; the empty save and load overrides never write it,
		 * so a restored entity keeps it null.
		 */
		private BlockPos blockpos;
		private int radius;
		private int targetHeight;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = false;
			this.m_6210_();
		}

		/**
		 * Size grows with power, rounded up: power 10 gives radius 5 and targetHeight 10 (from
		 * 9.5), and power 40 gives 20 and 40.
		 */
		public EC(Level worldIn, Vec3 targetVec, float power) {
			this(ModEntities.WOOD_PRISON.get(), worldIn);
			this.m_6034_(targetVec.f_82479_, targetVec.f_82480_, targetVec.f_82481_);
			this.blockpos = BlockPos.m_274446_(targetVec);
			this.radius = Mth.m_14167_(0.5f * power);
			this.targetHeight = Mth.m_14167_(power - 0.5f);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.MOKUTON;
		}

		@Override
		protected void m_8097_() {
		}

		@Override
		public void m_8119_() {
			super.m_8119_();

			// A non-null blockpos means the prison is built once and the entity is then removed.
			// Without it, the non-m_5776_ side just discards the entity.
			if (this.blockpos != null) {
				this.applyPrison();
				this.m_146870_();
			} else if (!this.m_9236_().m_5776_()) {
				this.m_146870_();
			}
		}

		private void applyPrison() {
			AABB effectBox = new AABB(this.m_20185_() - radius, this.m_20186_(), this.m_20189_() - radius,
					this.m_20185_() + radius, this.m_20186_() + targetHeight, this.m_20189_() + radius);
			// The box spans radius blocks to each side horizontally and targetHeight blocks upward
			// from the entity's position.
			for (LivingEntity entityIn : this.m_9236_().m_45976_(LivingEntity.class, effectBox)) {
				entityIn.m_7292_(new MobEffectInstance(ModEffects.HEAVINESS.get(), 100, 3, false, false));
				entityIn.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 1200, 2, false, false));
			}

			// Four side walls run from three blocks below the target up to targetHeight, and a
			// roof lies at targetHeight. Corner positions repeat across walls, and the linked map
			// keeps the order in which each position was first added.
			Map<BlockPos, BlockState> bbb = new LinkedHashMap<>();
			this.addWall(bbb, this.blockpos.m_7918_(-radius, -3, -radius), this.blockpos.m_7918_(-radius, targetHeight, radius));
			this.addWall(bbb, this.blockpos.m_7918_(-radius, -3, -radius), this.blockpos.m_7918_(radius, targetHeight, -radius));
			this.addWall(bbb, this.blockpos.m_7918_(radius, -3, -radius), this.blockpos.m_7918_(radius, targetHeight, radius));
			this.addWall(bbb, this.blockpos.m_7918_(-radius, -3, radius), this.blockpos.m_7918_(radius, targetHeight, radius));
			this.addWall(bbb, this.blockpos.m_7918_(-radius, targetHeight, -radius), this.blockpos.m_7918_(radius, targetHeight, radius));

			if (!bbb.isEmpty()) {
				long now = this.m_9236_().m_46467_();
				// Expired entries are pruned before new ones are added, so the shared map does not
				// keep growing.
				PROTECTED_BLOCKS.values().removeIf(t -> now > t);
				// Expiry lies 1300 ticks after now. An entry made at game time 1000 gets 2300, so
				// breaking stays cancelled through 2300.
				long expiry = now + 1_300L;
				for (BlockPos pos : bbb.keySet())
					PROTECTED_BLOCKS.put(pos.m_7949_(), expiry);
				new EventSetBlocks(this.m_9236_(), bbb, 0, 1200, true, false) {
					@Override
					public void onAddTick(int cnt) {
						// The sound plays at counts 1, 31, 61 and so on, from the position of this
						// EC.
						if (cnt % 30 == 1) {
							EC.this.playWoodSpawnSound();
						}
					}
				};
			}
		}

		/**
		 * Only positions whose current block passes the m_60812_ and m_83281_ test are added. The
		 * roof row (y offset equal to targetHeight) gets one block state and every lower row gets
		 * the other.
		 */
		private void addWall(Map<BlockPos, BlockState> bbb, BlockPos pos1, BlockPos pos2) {
			for (BlockPos pos : BlockPos.m_121940_(pos1, pos2)) {
				BlockPos blockpos = pos.m_7949_();
				if (this.m_9236_().m_8055_(blockpos).m_60812_(this.m_9236_(), blockpos).m_83281_())
					bbb.put(blockpos, blockpos.m_123342_() - this.blockpos.m_123342_() == targetHeight
							? Blocks.f_50398_.m_49966_()
							: Blocks.f_50132_.m_49966_());
			}
		}

		private void playWoodSpawnSound() {
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:woodspawn"));
			if (sound != null)
				this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.BLOCKS, 1.0F,
						this.f_19796_.m_188501_() * 0.4F + 0.8F);
		}

		/**
		 * Always refuses the incoming damage.
		 */
		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			return false;
		}

		@Override
		protected void m_7378_(CompoundTag compoundTag) {
		}

		@Override
		protected void m_7380_(CompoundTag compoundTag) {
		}

		@Mod.EventBusSubscriber(modid = "voidscythe")
		public static class BreakHook {

			/**
			 * Players who pass m_7500_ are never blocked. Once an entry's expiry has passed, the
			 * first break attempt at that position removes it from the map.
			 */
			@SubscribeEvent
			public static void onBreak(BlockEvent.BreakEvent ev) {
				Player player = ev.getPlayer();
				if (player == null || player.m_7500_())
					return;
				Long expiry = PROTECTED_BLOCKS.get(ev.getPos());
				if (expiry == null)
					return;
				if (player.m_9236_().m_46467_() <= expiry)
					ev.setCanceled(true);
				else
					PROTECTED_BLOCKS.remove(ev.getPos());
			}
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {

			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity player, float power) {
				// Reach is at least 20 blocks: power 5 gives 20, power 15 gives 30.
				BlockHitResult blockHitResult = raytraceBlocks(player, Math.max(2.0 * power, 20.0));
				if (blockHitResult.m_6662_() != HitResult.Type.MISS) {
					if (!player.m_9236_().m_5776_())
						player.m_9236_().m_7967_(new EC(player.m_9236_(), blockHitResult.m_82450_(), power));
					// The 200-tick cooldown is set on both sides, while the entity is spawned only
					// off m_5776_.
					if (stack.m_41720_() instanceof ItemJutsu.Base)
						((ItemJutsu.Base) stack.m_41720_()).setCurrentJutsuCooldown(stack, player.m_9236_().m_46467_() + 200);
					return true;
				}
				return false;
			}

			private static BlockHitResult raytraceBlocks(LivingEntity entity, double distance) {
				Vec3 eye = entity.m_20299_(1.0F);
				Vec3 end = eye.m_82549_(entity.m_20252_(1.0F).m_82490_(distance));
				// COLLIDER with Fluid.NONE lets the ray pass through fluids.
				return entity.m_9236_()
						.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
			}

			@Override
			public float getPowerupDelay() {
				return 50;
			}

			@Override
			public float getMaxPower() {
				// At this cap the prison reaches radius 20 and height 40.
				return 40;
			}
		}
	}

	private EntityWoodPrison() {
	}

}
