package net.quavivel.entity;

import javax.annotation.Nullable;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Paper bind (Konan, shikigami dance): sheets of paper wrap a creature where it stands. It can
 * neither move nor see while wrapped, and the paper squeezes it now and then, until the bind
 * runs out or its user calls it off.
 */
public class EntityPaperBind extends Entity implements ItemJutsu.IJutsu {
	private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(EntityPaperBind.class,
			EntityDataSerializers.f_135028_);
	private static final int DURATION = 200;
	@Nullable
	private LivingEntity user;
	@Nullable
	private LivingEntity target;

	public EntityPaperBind(EntityType<? extends EntityPaperBind> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
	}

	private EntityPaperBind(LivingEntity user, LivingEntity target) {
		this(ModEntities.PAPER_BIND.get(), user.m_9236_());
		this.user = user;
		this.target = target;
		// The target's id is synced so clients can find it and size the box; -1 means none yet.
		this.f_19804_.m_135381_(TARGET, target.m_19879_());
		this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
		// Placed on the target first, then sized to it.
		this.m_6210_();
	}

	/**
	 * Wraps the target in paper; false when there is nothing living to bind or the user already
	 * holds it.
	 */
	public static boolean tryCreate(LivingEntity user, @Nullable Entity target) {
		// Binds are created on the server only.
		if (user.m_9236_().m_5776_() || !(target instanceof LivingEntity living) || !living.m_6084_() || living == user
				|| !ItemJutsu.canTarget(living))
			return false;
		// Only a bind from the same user blocks a new one; another user's bind on the same
		// creature does not.
		for (EntityPaperBind bind : user.m_9236_().m_45976_(EntityPaperBind.class, living.m_20191_().m_82400_(1.0D))) {
			if (bind.isBindFor(user, living))
				return false;
		}
		user.m_9236_().m_7967_(new EntityPaperBind(user, living));
		playPaperSound(user.m_9236_(), living.m_20182_(), 1.0F, 1.0F);
		return true;
	}

	/** Lets go of everything this user has bound. */
	public static void forceRemoveFor(LivingEntity user) {
		// Only binds within 128 blocks of the user are found and released.
		for (EntityPaperBind bind : user.m_9236_().m_45976_(EntityPaperBind.class, user.m_20191_().m_82400_(128.0D))) {
			if (bind.user == user)
				bind.m_146870_();
		}
	}

	public static void playPaperSound(Level level, Vec3 pos, float volume, float pitch) {
		level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, V6NydoRegistries.PAPERFLIP.get(), SoundSource.NEUTRAL,
				volume, pitch);
	}

	public boolean isBindFor(LivingEntity user, @Nullable Entity target) {
		// The user is kept only on the server; on a client this is always false.
		return this.user == user && target != null && this.f_19804_.m_135370_(TARGET) == target.m_19879_();
	}

	@Nullable
	private Entity getTarget() {
		// Null while the target is not loaded on this side.
		return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET));
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.NINJUTSU;
	}

	/** The paper wraps the bound creature, a little wider than it. */
	@Override
	public EntityDimensions m_6972_(Pose pose) {
		Entity bound = this.getTarget();
		return bound == null ? super.m_6972_(pose)
				: EntityDimensions.m_20395_(bound.m_20205_() + 0.2F, bound.m_20206_() + 0.2F);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Resized once more shortly after spawn, in case the synced target could not be looked up
		// at first.
		if (this.f_19797_ == 2)
			this.m_6210_();
		if (this.m_9236_().m_5776_())
			return;
		// The bind ends when either side dies or leaves, or after 200 ticks (10 seconds).
		if (this.target == null || !this.target.m_6084_() || this.user == null || !this.user.m_6084_()
				|| this.f_19797_ > DURATION) {
			this.m_146870_();
			return;
		}
		// The target is pulled back into the paper and stopped every tick, so it cannot walk out.
		this.target.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
		this.target.m_20256_(Vec3.f_82478_);
		this.target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 9, false, false));
		// Both effects are renewed every tick; the blindness outlasts the bind by up to 25 ticks.
		this.target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 25, 0, false, false));
		if (this.f_19797_ % 20 == 0) {
			this.target.f_19802_ = 0;
			// 2 damage every 20 ticks: about 10 squeezes, 20 damage over a full bind.
			this.target.m_6469_(ItemJutsu.causeJutsuDamage(this, this.user), 2.0F);
			playPaperSound(this.m_9236_(), this.m_20182_(), 0.6F, 1.2F);
		}
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(TARGET, -1);
	}

	/** A bind read back from a save has no user and lets go on its first tick. */
	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		// A Forge spawn packet, so clients create this custom entity.
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}
