/*
 * Runs a hostile clone that starts with its summoner's stats, chakra and stored state, then hunts
 * any valid living target on its own. While the summoner is a server player, each server tick pins
 * that player's camera and position to the clone, keeps the player's chakra level in step with the
 * clone's, and sends the clone's state tag to nearby clients. Fighting runs through the two nested
 * goals: one leaps at distant targets, and the other chases and swings, dashing in when out of
 * reach. The clone discards itself when its summoner dies or after a long idle spell, and removal
 * hands control, health and position back to the summoner.
 */
package net.quavivel.entity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.SenninkaState;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSenninka;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.SenninkaStateSyncMessage;
import net.quavivel.procedure.ProcedureOnLivingUpdate;
import net.quavivel.procedure.ProcedureUtils;

public class EntitySenninkaClone extends EntityClone.Base {
	/**
	 * Filled from the summoner in the player-summoned constructor, so it stays null for clones
	 * built from a world alone.
	 */
	private Chakra.Pathway chakra;
	/**
	 * Consecutive server ticks without a fresh fight; m_8119_ counts it up and resets it.
	 */
	private int idleTime;
	private ServerPlayer controllingPlayer;

	public EntitySenninkaClone(EntityType<? extends EntitySenninkaClone> entityType, Level world) {
		super(entityType, world);
		this.shouldDefendSummoner = false;
	}

	public EntitySenninkaClone(Level world) {
		this(ModEntities.SENNINKA_CLONE.get(), world);
	}

	/**
	 * Order matters here: max health is set before current health so the copied health is not
	 * clamped to a smaller default maximum.
	 */
	public EntitySenninkaClone(LivingEntity summoner) {
		super(ModEntities.SENNINKA_CLONE.get(), summoner);
		this.shouldDefendSummoner = false;
		this.m_21051_(Attributes.f_22277_).m_22100_(64);
		this.m_21051_(Attributes.f_22279_).m_22100_(ProcedureUtils.getModifiedSpeed(summoner));
		this.m_21051_(Attributes.f_22281_).m_22100_(ProcedureUtils.getModifiedAttackDamage(summoner));
		this.m_21051_(Attributes.f_22276_).m_22100_(summoner.m_21233_());
		this.m_21153_(summoner.m_21223_());
		this.m_6710_(summoner.m_21188_());
		this.chakra = Chakra.pathway(this);

		Chakra.Pathway summonerChakra = Chakra.pathway(summoner);
		this.chakra.setMax(summonerChakra.getMax());
		// A negative consume with the flag set tops the new pool up by the summoner's current
		// amount.
		this.chakra.consume(-summonerChakra.getAmount(), true);

		if (summoner instanceof ServerPlayer player) {
			this.getPersistentData().m_128365_("QuavivelSenninkaState", SenninkaState.copyData(player));
		}
	}

	@Override
	protected void m_8099_() {
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::isValidBerserkTarget) {
			@Override
			protected AABB m_7255_(double distance) {
				// Widens the search box vertically to a fixed 14 blocks instead of using the
				// follow distance for height.
				return EntitySenninkaClone.this.m_20191_().m_82377_(distance, 14.0D, distance);
			}
		});
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(1, new SenninkaLeapGoal(this));
		this.f_21345_.m_25352_(2, new SenninkaBerserkAttackGoal(this, 1.2D));
		this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8));
		this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
	}

	/**
	 * Shared by the targeting goal and the attack goal, so both reject dead, self and allied
	 * entities in the same way.
	 */
	private boolean isValidBerserkTarget(@Nullable LivingEntity entity) {
		return entity != null && entity.m_6084_() && entity != this && !this.m_7307_(entity) && this.m_6779_(entity);
	}

	/**
	 * Spectating before syncing means the player's client already views the clone when the first
	 * state packet arrives.
	 */
	public void beginControl(ServerPlayer player) {
		this.controllingPlayer = player;
		SenninkaState.setBerserkerShell(player, true);
		this.spectate(player, this);
		player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 2, 0, false, false));
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
				ModSounds.MANIACAL_LAUGHTER.get(), SoundSource.PLAYERS, 2.0F, 1.0F);
		this.syncSenninkaStateTo(player);
		this.syncSenninkaStateToTracking();
	}

	public void finishControl() {
		LivingEntity summoner = this.getSummoner();
		if (summoner instanceof ServerPlayer player) {
			SenninkaState.setBerserkerShell(player, false);
			this.spectate(player, null);
			if (player.m_6084_()) {
				// The player gets at most the clone's remaining health, capped at the player's own
				// maximum, so damage the clone took carries over.
				player.m_21153_(Math.min(player.m_21233_(), this.m_21223_()));
				player.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
			}
		}
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.SENNINKA;
	}

	@Override
	public boolean m_7327_(Entity entity) {
		// Reach is compared squared with m_20280_ to avoid a square root; a farther living target
		// triggers a dash before the superclass call.
		if (entity instanceof LivingEntity living && this.m_20280_(entity) > this.getAttackReachSqr(living)) {
			this.pistonDashTo(living);
		}
		return super.m_7327_(entity);
	}

	private double getAttackReachSqr(LivingEntity target) {
		// With both widths at 0.6 this gives 0.6 * 2 + 0.6 = 1.8, so the squared reach is 3.24.
		double reach = this.m_20205_() * 2.0D + target.m_20205_();
		return reach * reach;
	}

	private void pistonDashTo(LivingEntity target) {
		Vec3 dir = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
		// A target at the same position normalises to a zero vector, which has no direction to
		// dash along.
		if (dir.m_82556_() < 1.0E-4D)
			return;
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
				SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.0F, this.m_217043_().m_188501_() * 0.5F + 0.5F);
		Particles.ParticleRenderer renderer = new Particles.ParticleRenderer(this.m_9236_(), 64.0D) {
		};
		int count = 25;
		// Particles trail backwards from the clone at speeds growing by 0.06 per step; the high
		// byte of the colour fades as (1 - i/25) * 64, so i = 1 gives 61 and i = 25 gives 0, while
		// the last argument grows from 5 at i = 1 to 7 at i = 25.
		for (int i = 1; i <= count; i++) {
			Vec3 vel = dir.m_82490_(-0.06D * i);
			renderer.spawnParticles(Particles.Types.SONIC_BOOM, this.m_20185_(), this.m_20186_() + 1.4D, this.m_20189_(),
					1, 0.0D, 0.0D, 0.0D, vel.f_82479_, vel.f_82480_, vel.f_82481_,
					0x00FFFFFF | ((int) ((1.0F - (float) i / count) * 64.0F) << 24),
					i * 2, (int) (5.0F * (1.0F + (float) i / count * 0.5F)));
		}
		renderer.send();
		ProcedureUtils.Vec2f rot = ProcedureUtils.getYawPitchFromVec(dir);
		this.m_146922_(rot.x());
		this.m_146926_(rot.y());
		// Lands one block short of the target along the dash line and half a block higher, facing
		// it.
		this.m_6021_(target.m_20185_() - dir.f_82479_, target.m_20186_() - dir.f_82480_ + 0.5D, target.m_20189_() - dir.f_82481_);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		LivingEntity summoner = this.getSummoner();
		if (!this.m_9236_().m_5776_()) {
			if (summoner == null || !summoner.m_6084_()) {
				this.m_146870_();
				return;
			} else if (this.m_5448_() == null || !this.m_5448_().m_6084_() || this.f_19797_ > this.m_21215_() + 200) {
				this.idleTime++;
			} else {
				this.idleTime = 0;
			}
			// After 201 consecutive idle server ticks the clone discards itself; a live target while
			// the clone hurt something in the last 200 ticks resets the count to zero.
			if (this.idleTime > 200) {
				this.m_146870_();
				return;
			}
			if (summoner instanceof ServerPlayer player) {
				// Repeated each tick because spectate also re-teleports the player onto the clone,
				// keeping the hidden body in the same spot as the clone.
				this.spectate(player, this);
				Chakra.Pathway summonerChakra = Chakra.pathway(summoner);
				// Passes the surplus of the summoner's amount over the clone's to consume, so
				// chakra the clone spends also leaves the summoner.
				summonerChakra.consume(summonerChakra.getAmount() - Chakra.pathway(this).getAmount());
				player.getPersistentData().m_128347_("invulnerableTime", 5);
				if (this.f_19797_ % 20 == 1) {
					// Renewed when f_19797_ % 20 == 1 with a 22-tick duration, so each effect
					// outlasts the 20-tick gap and never lapses.
					this.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 22, 2, false, false));
				}
				ItemSenninka.renderExhaust(this);
				int controlledTicks = this.getPersistentData().m_128469_("QuavivelSenninkaState").m_128451_("ActivationTicks") + 1;
				this.getPersistentData().m_128469_("QuavivelSenninkaState").m_128405_("ActivationTicks", controlledTicks);
				// Masking with 3 sends the tag to trackers on every fourth tick, for example at
				// counts 4, 8 and 12.
				if ((controlledTicks & 3) == 0) {
					this.syncSenninkaStateToTracking();
				}
			}
		}
		// Runs on both client and server so that equipped stacks tick even though the clone is not
		// a player inventory.
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack stack = this.m_6844_(slot);
			if (!stack.m_41619_()) {
				stack.m_41666_(this.m_9236_(), this, slot.m_20749_(), false);
			}
		}
	}

	@Override
	public void m_142687_(RemovalReason reason) {
		// Control is released before the superclass removal so the player leaves spectating while
		// the clone still exists.
		this.finishControl();
		LivingEntity summoner = this.getSummoner();
		if (summoner != null) {
			ItemSenninka.STAGE2.jutsu.deactivate(summoner);
		}
		super.m_142687_(reason);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Damage from a living source that m_7307_ reports as allied is ignored entirely.
		if (source.m_7639_() instanceof LivingEntity attacker && this.m_7307_(attacker))
			return false;
		return super.m_6469_(source, amount);
	}

	private void spectate(ServerPlayer spectator, @Nullable Entity targetEntity) {
		// Camera and no-clip only change when the target differs, so the per-tick call does not
		// reset the camera each tick.
		if (spectator.m_8954_() != targetEntity) {
			ProcedureOnLivingUpdate.setNoClip(spectator, targetEntity != null);
			spectator.m_9213_(targetEntity);
		}
		if (targetEntity != null) {
			SenninkaState.setBerserkerShell(spectator, true);
			spectator.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 2, 0, false, false));
			spectator.getPersistentData().m_128347_("invulnerableTime", 5);
			// Moving the player onto the target keeps the player's position and tracking near the
			// clone while spectating.
			spectator.m_6021_(targetEntity.m_20185_(), targetEntity.m_20186_(), targetEntity.m_20189_());
		} else {
			SenninkaState.setBerserkerShell(spectator, false);
		}
	}

	private void syncSenninkaStateTo(ServerPlayer player) {
		if (!this.m_9236_().m_5776_()) {
			// Sends a copy of the state tag to this player only; the client-side check keeps
			// client clones from sending packets.
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
					new SenninkaStateSyncMessage(this.m_19879_(), this.getPersistentData().m_128469_("QuavivelSenninkaState").m_6426_()));
		}
	}

	public void syncSenninkaStateToTracking() {
		if (!this.m_9236_().m_5776_()) {
			// Sends to every client tracking the clone, which m_8119_ does every fourth controlled
			// tick.
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> this),
					new SenninkaStateSyncMessage(this.m_19879_(), this.getPersistentData().m_128469_("QuavivelSenninkaState").m_6426_()));
		}
	}

	private static class SenninkaLeapGoal extends Goal {
		private final Mob leaper;
		@Nullable
		private LivingEntity target;

		private SenninkaLeapGoal(Mob leaper) {
			this.leaper = leaper;
			this.m_7021_(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
		}

		@Override
		public boolean m_8036_() {
			this.target = this.leaper.m_5448_();
			if (this.target == null)
				return false;
			double distance = this.leaper.m_20270_(this.target);
			// Besides the 3 to 30 block range and ground contact, a 1-in-10 roll means the leap
			// starts only on some of the ticks it is checked.
			return distance >= 3.0D && distance <= 30.0D && this.leaper.m_20096_() && this.leaper.m_217043_().m_188503_(10) == 0;
		}

		@Override
		public boolean m_8045_() {
			// The goal stays active until the leaper lands again, holding jump and move control
			// for the whole arc.
			return !this.leaper.m_20096_();
		}

		@Override
		public void m_8056_() {
			if (this.target == null)
				return;
			double dx = this.target.m_20185_() - this.leaper.m_20185_();
			double dz = this.target.m_20189_() - this.leaper.m_20189_();
			double horizontal = Math.sqrt(dx * dx + dz * dz);
			double dy = this.target.m_20186_() - this.leaper.m_20186_();
			if (horizontal < 1.0E-4D)
				return;
			this.leaper.m_146922_((float) (Mth.m_14136_(dz, dx) * (180.0F / (float) Math.PI)) - 90.0F);
			// For a level target 10 blocks east, this gives an x speed of 1.45 and a vertical
			// speed of 0.32 + (0 + 6) * 0.1 = 0.92; a lower target adds no height because dy is
			// floored at zero.
			this.leaper.m_20334_(dx * 0.145D, 0.32D + (Math.max(dy, 0.0D) + horizontal * 0.6D) * 0.1D, dz * 0.145D);
			this.leaper.f_19812_ = true;
		}
	}

	private static class SenninkaBerserkAttackGoal extends Goal {
		private final EntitySenninkaClone attacker;
		private final double speedModifier;
		private int attackTick;
		private int repathTick;

		private SenninkaBerserkAttackGoal(EntitySenninkaClone attacker, double speedModifier) {
			this.attacker = attacker;
			this.speedModifier = speedModifier;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity target = this.attacker.m_5448_();
			return target != null && target.m_6084_() && this.attacker.isValidBerserkTarget(target);
		}

		@Override
		public boolean m_8045_() {
			// Continues under the same test used to start, so the goal drops as soon as the target
			// dies or becomes invalid.
			return this.m_8036_();
		}

		@Override
		public void m_8041_() {
			this.attacker.m_21573_().m_26573_();
		}

		@Override
		public void m_8037_() {
			LivingEntity target = this.attacker.m_5448_();
			if (target == null)
				return;
			this.attacker.m_21563_().m_24960_(target, 30.0F, 30.0F);
			if (--this.repathTick <= 0) {
				// Path recalculation waits a random 4 to 10 ticks, avoiding a new path every tick.
				this.repathTick = 4 + this.attacker.m_217043_().m_188503_(7);
				this.attacker.m_21573_().m_5624_(target, this.speedModifier);
			}
			if (this.attackTick > 0)
				this.attackTick--;
			double distanceSqr = this.attacker.m_20280_(target);
			// Attacks only within 16 blocks, with line of sight and after the 20-tick cooldown has
			// run out.
			if (distanceSqr > (16.0D * 16.0D) || !this.attacker.m_21574_().m_148306_(target) || this.attackTick > 0)
				return;
			// A dash brings the clone close enough that the reach check repeated in m_7327_
			// normally passes without a second dash.
			if (distanceSqr > this.attacker.getAttackReachSqr(target)) {
				this.attacker.pistonDashTo(target);
			}
			this.attackTick = 20;
			this.attacker.m_6674_(InteractionHand.MAIN_HAND);
			this.attacker.m_7327_(target);
		}
	}
}
