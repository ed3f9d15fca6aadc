package net.quavivel.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.SenninkaState;
import net.quavivel.entity.EntitySenninkaClone;

/**
 * Sage transformation (the curse-mark line of Jugo's clan). Its stage and sub-abilities live in
 * SenninkaState; stage two is worked through a transformed body (EntitySenninkaClone).
 */
public class ItemSenninka {
	public static final ItemJutsu.JutsuEnum STAGE2 = new ItemJutsu.JutsuEnum(0, "item.senninka.stage2", 'S', 400, 300d,
			new Stage2());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.SENNINKA, STAGE2);
		}
	}

	/**
	 * Switches every sage-transformation ability off: stage two and its body, the cannon, the
	 * needles, absorption and the berserker shell. With removeBodies, the player's transformed
	 * bodies are also taken out of the world.
	 */
	public static void deactivateAll(ServerPlayer player, boolean removeBodies) {
		if (player == null)
			return;
		// Only with removeBodies do the bodies go. Stage two's deactivate removes them and resets
		// the stage itself.
		if (removeBodies)
			STAGE2.jutsu.deactivate(player);
		SenninkaState.setCannonActive(player, false);
		SenninkaState.setNeedleActive(player, false);
		SenninkaState.setAbsorbing(player, false);
		SenninkaState.setBerserkerShell(player, false);
		// The stage is reset even when the bodies are left in the world.
		SenninkaState.setStage(player, 0);
	}

	/**
	 * The steam a transformed body blows from its back, every other tick.
	 */
	public static void renderExhaust(LivingEntity entity) {
		// Runs only on the server, and only on even ticks.
		if (entity.f_19797_ % 2 != 0 || !(entity.m_9236_() instanceof ServerLevel level))
			return;
		// The point is 0.7 of the height up and half a block behind along the horizontal look. The
		// look is not re-normalised, so looking up or down pulls it in. For example, look (0.6,
		// 0.8, 0) puts it 0.3 behind.
		Vec3 back = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.7D, 0.0D)
				.m_82546_(entity.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82490_(0.5D));
		level.m_8767_(ParticleTypes.f_123796_, back.f_82479_, back.f_82480_, back.f_82481_, 3, 0.2D, 0.1D, 0.2D, 0.02D);
	}

	/**
	 * Stage two: the caster's body is worked through a transformed body it takes control of; the
	 * stage ends with that body.
	 */
	private static class Stage2 implements ItemJutsu.IJutsuCallback {
		/**
		 * STAGE2 holds one shared instance, so this guard is shared by every caster.
		 */
		private boolean deactivating;

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Does nothing on the client, or while the caster already has a body.
			if (entity.m_9236_().m_5776_() || this.isActivated(entity))
				return false;
			EntitySenninkaClone body = new EntitySenninkaClone(entity);
			entity.m_9236_().m_7967_(body);
			// A non-player caster gets a body, but no stage and no control.
			if (entity instanceof ServerPlayer player) {
				SenninkaState.setStage(player, 2);
				body.beginControl(player);
			}
			return true;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return !this.bodiesOf(entity).isEmpty();
		}

		/**
		 * Removing a body calls back here, so a removal already under way is not repeated.
		 */
		@Override
		public void deactivate(LivingEntity entity) {
			if (this.deactivating)
				return;
			this.deactivating = true;
			try {
				for (EntitySenninkaClone body : this.bodiesOf(entity))
					body.m_146870_();
				// Only stage two or higher is reset. Lower stages are left alone.
				if (entity instanceof ServerPlayer player && SenninkaState.getStage(player) >= 2)
					SenninkaState.setStage(player, 0);
			} finally {
				this.deactivating = false;
			}
		}

		private java.util.List<EntitySenninkaClone> bodiesOf(LivingEntity entity) {
			// Only living bodies summoned by this entity and within 64 blocks of it are found. A
			// body farther off is neither counted nor removed.
			return entity.m_9236_().m_6443_(EntitySenninkaClone.class, entity.m_20191_().m_82400_(64.0D),
					body -> body.m_6084_() && body.getSummoner() == entity);
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, LivingEntity entity) {
			return ItemJutsu.HandSignMode.NONE;
		}
	}

	/**
	 * The multi-cannon of a transformed arm: a beam fired where its owner looks, reaching up to 40
	 * blocks or the first solid block, hurting everything along it every few ticks.
	 */
	public static class EntityMultiCannon extends ItemJutsu.SizedJutsuEntity {
		private static final float MAX_LENGTH = 40.0F;
		private static final int LIFETIME = 60;

		public EntityMultiCannon(EntityType<? extends EntityMultiCannon> type, Level level) {
			super(type, level);
		}

		public EntityMultiCannon(EntityType<? extends EntityMultiCannon> type, LivingEntity owner) {
			this(type, owner.m_9236_());
			this.owner = owner;
			this.setSize(0.0F);
		}

		public float getBeamLength() {
			return this.getSize();
		}

		@Override
		protected void tickServer(LivingEntity owner) {
			// Removed after 60 ticks.
			if (this.f_19797_ > LIFETIME) {
				this.m_146870_();
				return;
			}
			// Follows the owner every tick, 0.2 below eye height.
			this.m_7678_(owner.m_20185_(), owner.m_20188_() - 0.2D, owner.m_20189_(), owner.m_146908_(), owner.m_146909_());
			Vec3 start = owner.m_146892_();
			Vec3 look = owner.m_20154_();
			float length = 0.0F;
			// Steps one block at a time, stopping at the first non-empty block or at 40. For
			// example, empty cells 1 to 7 and a solid block at 8 give length 7.
			while (length < MAX_LENGTH && this.m_9236_().m_46859_(net.minecraft.core.BlockPos.m_274446_(start.m_82549_(look.m_82490_(length + 1.0F)))))
				length += 1.0F;
			this.setSize(length);
			// Every fifth tick, targets in a narrow cone take 8 damage. Over the 60-tick life that
			// is at most 13 hits.
			if (this.f_19797_ % 5 == 0)
				for (LivingEntity target : ItemJutsu.targetsInCone(owner, length, 0.995D))
					target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 8.0F);
		}
	}

	private ItemSenninka() {
	}
}
