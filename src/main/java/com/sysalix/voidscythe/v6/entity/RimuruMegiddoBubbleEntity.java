/*
 * Runs a floating bubble entity that tracks its owner and fires damaging beams at nearby living
 * entities, optionally chaining each beam from target to target. Each tick, both sides validate
 * the owner and position the bubble. The server then drives the beam cycle in tickServer, which
 * starts beams through startNewBeam, damages along the current segment in damageBeam and picks
 * targets through getTargets. Beam endpoints, charges, size and life are synced entity data, so
 * clients can animate from them. beamTick and chargeChain exist only on the server side.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6Sounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class RimuruMegiddoBubbleEntity extends Entity implements GeoEntity
{
	/**
	 * Damage passed to each hurt call in damageBeam, once per sampled point whose box overlaps an
	 * entity.
	 */
	public static final int BEAM_DAMAGE = 150;
	/**
	 * Ticks between automatic shots; with the 50-tick offset in tickServer, shots are tried at
	 * ages 50, 250, 450 and so on.
	 */
	public static final int AUTO_BEAM_TIME = 200;
	/**
	 * Half-width of the cube searched for automatic targets, centred 40 blocks below the bubble.
	 */
	public static final float AUTO_RANGE = 40F;
	/**
	 * Network id of the owner, -1 until setOwner runs; only ownerUuid is written to the save tag.
	 */
	private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Age in ticks at which the bubble ends; startNewBeam may lower it when the last charge is
	 * spent.
	 */
	private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Beams that may still start from the bubble itself; chain hops don't spend it.
	 */
	private static final EntityDataAccessor<Integer> CHARGE = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Hops per bubble beam; at zero or below, automatic firing and chaining are off, and the
	 * bubble may hover over its owner instead.
	 */
	private static final EntityDataAccessor<Integer> CHAIN_CHARGE = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Boolean> FOLLOW_OWNER = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * Start of the current beam segment, written by startNewBeam and by each chain hop.
	 */
	private static final EntityDataAccessor<Float> START_X = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> START_Y = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> START_Z = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * End of the current beam segment; tickServer treats the zero vector as no active beam.
	 */
	private static final EntityDataAccessor<Float> TARGET_X = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> TARGET_Y = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> TARGET_Z = SynchedEntityData.m_135353_(RimuruMegiddoBubbleEntity.class, EntityDataSerializers.f_135029_);
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Saved owner identity, used to recover the owner when the synced id doesn't resolve.
	 */
	private UUID ownerUuid;
	/**
	 * Ticks since the current segment began: tick 1 deals damage, and tick 10 ends the segment.
	 */
	private int beamTick;
	/**
	 * Server-side countdown of hops left for the current bubble beam, reloaded from CHAIN_CHARGE
	 * once it reaches zero.
	 */
	private int chargeChain;

	public RimuruMegiddoBubbleEntity(EntityType<? extends RimuruMegiddoBubbleEntity> type, Level level)
	{
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	/**
	 * Builds a configured bubble without adding it to the level, so the caller must still spawn
	 * it.
	 */
	public static RimuruMegiddoBubbleEntity create(ServerLevel level, LivingEntity owner, int charge, float size, int life, boolean followOwner, int chainCharge)
	{
		RimuruMegiddoBubbleEntity bubble = new RimuruMegiddoBubbleEntity(V6Entities.RIMURU_MEGIDDO_BUBBLE.get(), level);
		bubble.setOwner(owner);
		bubble.setCharge(charge);
		bubble.setBubbleSize(size);
		bubble.setLife(life);
		bubble.setFollowOwner(followOwner);
		bubble.setChainCharge(chainCharge);
		return bubble;
	}

	/**
	 * Defaults apply until create or load overwrites them, e.g. 600 ticks of life, 10 charges and
	 * size 3.
	 */
	@Override
	protected void m_8097_()
	{
		this.f_19804_.m_135372_(OWNER, -1);
		this.f_19804_.m_135372_(LIFE, 600);
		this.f_19804_.m_135372_(CHARGE, 10);
		this.f_19804_.m_135372_(CHAIN_CHARGE, 0);
		this.f_19804_.m_135372_(SIZE, 3F);
		this.f_19804_.m_135372_(FOLLOW_OWNER, false);
		this.f_19804_.m_135372_(START_X, 0F);
		this.f_19804_.m_135372_(START_Y, 0F);
		this.f_19804_.m_135372_(START_Z, 0F);
		this.f_19804_.m_135372_(TARGET_X, 0F);
		this.f_19804_.m_135372_(TARGET_Y, 0F);
		this.f_19804_.m_135372_(TARGET_Z, 0F);
	}

	/**
	 * Stores both the UUID, which is saved, and the current network id, which is synced for
	 * clients.
	 */
	public void setOwner(LivingEntity owner)
	{
		this.ownerUuid = owner.m_20148_();
		this.f_19804_.m_135381_(OWNER, owner.m_19879_());
	}

	/**
	 * Clients can only resolve the owner through the synced id; the server additionally falls back
	 * to ownerUuid. Returns null if neither lookup yields a living entity.
	 */
	public LivingEntity getOwner()
	{
		Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER));
		if(entity instanceof LivingEntity living)
		{
			return living;
		}
		else if(!this.m_9236_().f_46443_ && this.ownerUuid != null && this.m_9236_() instanceof ServerLevel serverLevel)
		{
			// The synced id is stale (e.g. after loading), so resolve the owner by UUID and resync it
			Entity entityByUuid = serverLevel.m_8791_(this.ownerUuid);
			if(entityByUuid instanceof LivingEntity livingByUuid)
			{
				this.f_19804_.m_135381_(OWNER, livingByUuid.m_19879_());
				return livingByUuid;
			}
		}
		return null;
	}

	public int getLife()
	{
		return this.f_19804_.m_135370_(LIFE);
	}

	public void setLife(int life)
	{
		this.f_19804_.m_135381_(LIFE, life);
	}

	public int getAge()
	{
		return this.f_19797_;
	}

	public int getCharge()
	{
		return this.f_19804_.m_135370_(CHARGE);
	}

	public void setCharge(int charge)
	{
		this.f_19804_.m_135381_(CHARGE, charge);
	}

	public int getChainCharge()
	{
		return this.f_19804_.m_135370_(CHAIN_CHARGE);
	}

	/**
	 * Also resets the server-side hop counter, so a freshly created or loaded bubble starts with a
	 * full chain.
	 */
	public void setChainCharge(int chainCharge)
	{
		this.f_19804_.m_135381_(CHAIN_CHARGE, chainCharge);
		this.chargeChain = chainCharge;
	}

	public float getBubbleSize()
	{
		return this.f_19804_.m_135370_(SIZE);
	}

	/**
	 * Calls m_6210_ right after the change so that the dimensions from m_6972_ are taken up at the
	 * new size.
	 */
	public void setBubbleSize(float size)
	{
		this.f_19804_.m_135381_(SIZE, size);
		this.m_6210_();
	}

	public boolean followsOwner()
	{
		return this.f_19804_.m_135370_(FOLLOW_OWNER);
	}

	public void setFollowOwner(boolean followOwner)
	{
		this.f_19804_.m_135381_(FOLLOW_OWNER, followOwner);
	}

	public void setStartBeam(Vec3 vec)
	{
		// Components are narrowed to float for syncing.
		this.f_19804_.m_135381_(START_X, (float) vec.f_82479_);
		this.f_19804_.m_135381_(START_Y, (float) vec.f_82480_);
		this.f_19804_.m_135381_(START_Z, (float) vec.f_82481_);
	}

	public Vec3 getStartBeam()
	{
		return new Vec3(this.f_19804_.m_135370_(START_X), this.f_19804_.m_135370_(START_Y), this.f_19804_.m_135370_(START_Z));
	}

	public void setTargetPos(Vec3 vec)
	{
		this.f_19804_.m_135381_(TARGET_X, (float) vec.f_82479_);
		this.f_19804_.m_135381_(TARGET_Y, (float) vec.f_82480_);
		this.f_19804_.m_135381_(TARGET_Z, (float) vec.f_82481_);
	}

	public Vec3 getTargetPos()
	{
		return new Vec3(this.f_19804_.m_135370_(TARGET_X), this.f_19804_.m_135370_(TARGET_Y), this.f_19804_.m_135370_(TARGET_Z));
	}

	@Override
	public EntityDimensions m_6972_(Pose pose)
	{
		// Derived from the entity type's base dimensions, with the bubble size as the scale
		// factor.
		return this.m_6095_().m_20680_().m_20388_(this.getBubbleSize());
	}

	@Override
	public boolean m_6087_()
	{
		return false;
	}

	@Override
	public boolean m_6783_(double distance)
	{
		// Any distance value below 16384 passes at once; larger values go to the default check.
		return distance < 16384D || super.m_6783_(distance);
	}

	@Override
	public void m_8119_()
	{
		// Owner validation comes first, so the follow and server steps always have a live owner in
		// the same level; the life check comes last, after tickServer may have lowered LIFE.
		super.m_8119_();
		LivingEntity owner = this.getOwner();
		if(owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_())
		{
			this.m_146870_();
			return;
		}
		// Only bubbles without chaining hover 20 blocks above the owner; chaining bubbles stay
		// where they were placed.
		if(this.followsOwner() && this.getChainCharge() <= 0)
		{
			this.m_6034_(owner.m_20185_(), owner.m_20186_() + 20D, owner.m_20189_());
		}
		if(!this.m_9236_().f_46443_)
		{
			this.tickServer(owner);
		}
		if(this.f_19797_ >= this.getLife() || this.m_9236_().m_6042_().f_63857_())
		{
			this.m_146870_();
		}
	}

	/**
	 * While a target is set, the first tick of a segment deals damage, and the tenth hops to
	 * another target within 20 of the last hit, starts a fresh bubble beam or clears the target.
	 * Trace with ChainCharge 3: the first beam hops three times as chargeChain goes 3, 2, 1, 0.
	 * The next cycle reloads it to 3, starts a new bubble beam and decrements it to 2, so later
	 * beams get two hops. Hops skip the charge and sunlight checks.
	 */
	private void tickServer(LivingEntity owner)
	{
		Vec3 target = this.getTargetPos();
		// A zero target means no beam is currently active
		if(!target.equals(Vec3.f_82478_))
		{
			this.beamTick++;
			if(this.beamTick == 1)
			{
				this.damageBeam(owner, this.getStartBeam(), target);
			}
			else if(this.beamTick >= 10)
			{
				// Without chain charge, a beam is single-shot, and the target is cleared after ten
				// ticks.
				if(this.getChainCharge() > 0)
				{
					List<LivingEntity> targets = this.getTargets(target, 20F, owner);
					if(!targets.isEmpty())
					{
						// Random pick among the candidates; line of sight was checked from the
						// bubble, not from the last hit point.
						LivingEntity chosen = targets.get(this.f_19796_.m_188503_(targets.size()));
						if(this.chargeChain <= 0)
						{
							this.chargeChain = this.getChainCharge();
							// A failed start, from no charge or no sunlight, clears the target;
							// chargeChain is still decremented below.
							if(!this.startNewBeam(chosen))
							{
								this.setTargetPos(Vec3.f_82478_);
							}
						}
						else
						{
							// Chain the beam from the last hit position to the next target
							this.setStartBeam(target);
							this.setTargetPos(chosen.m_20191_().m_82399_());
						}
						this.chargeChain--;
					}
					else
					{
						this.setTargetPos(Vec3.f_82478_);
					}
				}
				else
				{
					this.setTargetPos(Vec3.f_82478_);
				}
				// Resetting to 0 makes the next tick 1 again, so each new segment is damaged
				// exactly once.
				this.beamTick = 0;
			}
		}
		else if(this.getChainCharge() > 0 && this.f_19797_ >= 50 && this.getLife() - this.f_19797_ >= 50 && (this.f_19797_ - 50) % AUTO_BEAM_TIME == 0)
		{
			// getTargets inflates the block at this centre by 40, so vertically the search runs
			// from about 80 below the bubble to about 1 above it.
			List<LivingEntity> targets = this.getTargets(this.m_20182_().m_82520_(0D, -40D, 0D), AUTO_RANGE, owner);
			if(!targets.isEmpty())
			{
				this.startNewBeam(targets.get(this.f_19796_.m_188503_(targets.size())));
			}
		}
	}

	/**
	 * Samples the segment in 1-block steps from start, taking the whole length plus one points.
	 * For example, length 7.6 gives floor 7 + 1 = 8 points, at 0 to 7 blocks, each checked with a
	 * 1-block box. An entity overlapping several boxes is passed to the hurt call once per box. A
	 * zero-length segment still checks the start point.
	 */
	private void damageBeam(LivingEntity owner, Vec3 start, Vec3 target)
	{
		Vec3 vec = target.m_82546_(start);
		Vec3 norm = vec.m_82541_();
		for(int i = 0, j = (int) Math.floor(vec.m_82553_()) + 1; i < j; i++)
		{
			Vec3 point = start.m_82549_(norm.m_82490_(i));
			AABB box = new AABB(point, point).m_82400_(0.5D);
			List<LivingEntity> living = this.m_9236_().m_6443_(LivingEntity.class, box, e -> e != owner && e.m_6084_() && !e.m_7307_(owner));
			DamageSource source = this.m_269291_().m_269104_(this, owner);
			for(LivingEntity hit : living)
			{
				hit.m_6469_(source, BEAM_DAMAGE);
			}
		}
	}

	/**
	 * Works only on the server, with at least one charge and sunlight. Spending the last charge
	 * caps life at age + 20, e.g. age 300 with life 600 becomes 320. The beam starts a quarter of
	 * the bubble size below the bubble, e.g. 0.75 below for size 3, and ends on the target.
	 */
	public boolean startNewBeam(LivingEntity target)
	{
		if(!this.m_9236_().f_46443_ && this.getCharge() > 0 && this.hasSunlight())
		{
			this.setCharge(this.getCharge() - 1);
			if(this.getCharge() <= 0)
			{
				this.setLife(Math.min(this.getLife(), this.f_19797_ + 20));
			}
			this.setTargetPos(target.m_20191_().m_82399_());
			this.setStartBeam(this.m_20182_().m_82520_(0D, -this.getBubbleSize() * 0.25D, 0D));
			this.m_9236_().m_5594_(null, target.m_20183_(), V6Sounds.MEGIDDO.get(), SoundSource.PLAYERS, 0.5F, 1.5F);
			return true;
		}
		return false;
	}

	// Beams only fire under clear daytime sky with strong sky light
	private boolean hasSunlight()
	{
		// Sky light runs from 0 to 15 at the bubble's block, so only the top two levels pass.
		return !this.m_9236_().m_46471_() && !this.m_9236_().m_46470_() && this.m_9236_().m_46461_() && !this.m_9236_().m_6042_().m_63967_()
				&& this.m_9236_().m_45517_(LightLayer.SKY, this.m_20183_()) >= 14;
	}

	/**
	 * Filters an axis-aligned cube around the block containing center, not a sphere, so entities
	 * near its corners can be up to about radius times root 3 away. Players with the
	 * m_150110_().f_35937_ flag are skipped.
	 */
	private List<LivingEntity> getTargets(Vec3 center, float radius, LivingEntity owner)
	{
		return this.m_9236_().m_6443_(LivingEntity.class, new AABB(BlockPos.m_274446_(center)).m_82400_(radius), e -> e != owner && e.m_6084_() && !e.m_7307_(owner)
				&& !(e instanceof Player player && player.m_150110_().f_35937_) && this.hasLineOfSight(e));
	}

	private boolean hasLineOfSight(Entity entity)
	{
		// Traces from the bubble to the entity's m_146892_ point against block colliders, ignoring
		// fluids; any block hit rejects the target.
		return this.m_9236_().m_45547_(new ClipContext(this.m_20182_(), entity.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
	}

	/**
	 * beamTick and chargeChain aren't saved, so after a reload an active beam restarts its segment
	 * and deals its tick-1 damage again.
	 */
	@Override
	protected void m_7380_(CompoundTag tag)
	{
		if(this.ownerUuid != null)
		{
			tag.m_128362_("Owner", this.ownerUuid);
		}
		tag.m_128405_("Life", this.getLife());
		tag.m_128405_("Charge", this.getCharge());
		tag.m_128405_("ChainCharge", this.getChainCharge());
		tag.m_128350_("Size", this.getBubbleSize());
		tag.m_128379_("FollowOwner", this.followsOwner());
		tag.m_128347_("StartX", this.getStartBeam().f_82479_);
		tag.m_128347_("StartY", this.getStartBeam().f_82480_);
		tag.m_128347_("StartZ", this.getStartBeam().f_82481_);
		tag.m_128347_("TargetX", this.getTargetPos().f_82479_);
		tag.m_128347_("TargetY", this.getTargetPos().f_82480_);
		tag.m_128347_("TargetZ", this.getTargetPos().f_82481_);
	}

	@Override
	protected void m_7378_(CompoundTag tag)
	{
		// Only the UUID is read for the owner; getOwner rebuilds the network id from it.
		if(tag.m_128403_("Owner"))
		{
			this.ownerUuid = tag.m_128342_("Owner");
		}
		// Goes through the setters, so synced data, dimensions and the hop counter all update
		// together.
		this.setLife(tag.m_128451_("Life"));
		this.setCharge(tag.m_128451_("Charge"));
		this.setChainCharge(tag.m_128451_("ChainCharge"));
		this.setBubbleSize(tag.m_128457_("Size"));
		this.setFollowOwner(tag.m_128471_("FollowOwner"));
		this.setStartBeam(new Vec3(tag.m_128459_("StartX"), tag.m_128459_("StartY"), tag.m_128459_("StartZ")));
		this.setTargetPos(new Vec3(tag.m_128459_("TargetX"), tag.m_128459_("TargetY"), tag.m_128459_("TargetZ")));
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_()
	{
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data)
	{
		// Age and remaining life pick the clip: start for the first 50 ticks, end once fewer than
		// 50 remain, and loop otherwise. Both sides read the synced LIFE, so clients show the same
		// clip as the server.
		data.add(new AnimationController<>(this, "controller", 0, state -> {
			if(this.getAge() < 50)
			{
				return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("animation.megiddo.start"));
			}
			else if(this.getLife() - this.getAge() < 50)
			{
				return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("animation.megiddo.end"));
			}
			return state.setAndContinue(RawAnimation.begin().thenLoop("animation.megiddo.loop"));
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache()
	{
		return this.cache;
	}
}
