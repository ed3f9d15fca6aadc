/*
 * Runs a summoned monster that comes in nine variants and is bound to one player through a synced
 * owner UUID. On each server-side tick it drops itself when the owner can't be found or is dead.
 * It then takes its target from the owner's recent fights, keeps near the owner by walking or
 * teleporting, and uses a variant-specific technique whenever its cooldown has run out. The owner
 * id also drives alliance: the owner and every beast with the same owner id count as allies, which
 * both target selection and the enemy filter respect. Variant, owner and cooldown go through NBT
 * so a reload keeps the binding.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.item.ItemJutsu;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class NineMaskedBeastEntity extends Monster implements GeoEntity {
    public static final int GOLDEN_SNAKE = 0;
    public static final int BLACK_TURTLE = 1;
    public static final int AZURE_DRAGON = 2;
    public static final int VERMILION_BIRD = 3;
    public static final int WHITE_TIGER = 4;
    public static final int SOUTH_SAGE = 5;
    public static final int NORTH_SAGE = 6;
    public static final int CELESTIAL_MAIDEN = 7;
    public static final int SHINIGAMI = 8;

    /**
     * Display names indexed by the variant constants above, so the order here must match them; the
     * array holds exactly nine entries.
     */
    private static final String[] NAMES = {
            "Golden Snake", "Black Turtle", "Azure Dragon", "Vermilion Bird", "White Tiger",
            "Wise Man of the South", "Wise Man of the North", "Celestial Maiden", "Sinister Reaper"
    };
    /**
     * Synced to clients so the variant is known on both sides; defaults to the first variant until
     * a constructor or the loader sets it.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(NineMaskedBeastEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Empty until the summoning constructor or the loader sets it; an empty id makes owner()
     * return null, and the next server tick then discards the beast.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(NineMaskedBeastEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Ticks until the next technique may fire; counted down once per server tick, never below
     * zero, and set by each branch of special().
     */
    private int techniqueCooldown;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public NineMaskedBeastEntity(EntityType<? extends NineMaskedBeastEntity> type, Level level) {
        super(type, level);
        // Gives no experience reward and marks the beast as persistent, so it isn't cleaned up
        // like an ordinary monster.
        this.f_21364_ = 0;
        this.m_21530_();
    }

    /**
     * The variant must lie in 0..8, because it indexes NAMES directly and an out-of-range value
     * throws.
     */
    public NineMaskedBeastEntity(Level level, ServerPlayer owner, int variant) {
        this(V6Entities.NINE_MASKED_BEAST.get(), level);
        this.f_19804_.m_135381_(VARIANT, variant);
        this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
        this.m_6593_(Component.m_237113_(NAMES[variant]));
        this.m_20340_(false);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the synced defaults; the summoning constructor can only overwrite VARIANT and
        // OWNER after this has run inside the base constructor.
        this.f_19804_.m_135372_(VARIANT, GOLDEN_SNAKE);
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    public int variant() {
        return this.f_19804_.m_135370_(VARIANT);
    }

    private Optional<UUID> ownerId() {
        return this.f_19804_.m_135370_(OWNER);
    }

    private LivingEntity owner() {
        // Resolves the owner only on a server level and only if the owner entity is currently
        // loaded in that same level; in every other case it returns null.
        if (this.m_9236_() instanceof ServerLevel server && !this.ownerId().isEmpty()) {
            Entity entity = server.m_8791_(this.ownerId().get());
            return entity instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the standard monster attribute set and overrides six base values with fixed
        // numbers.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 220.0D)
                .m_22268_(Attributes.f_22281_, 28.0D)
                .m_22268_(Attributes.f_22279_, 0.34D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22278_, 0.45D);
    }

    @Override
    protected void m_8099_() {
        // A lower number means a higher priority: floating beats the melee chase, and the melee
        // chase beats random wandering.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15D, true));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.7D));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server; owner lookup and special() both depend on a
        // ServerLevel.
        if (this.m_9236_().m_5776_()) {
            return;
        }
        LivingEntity owner = owner();
        // A missing or dead owner removes the beast at once, so it never outlives its summoner.
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        if (this.techniqueCooldown > 0) {
            this.techniqueCooldown--;
        }
        // Attack whatever the owner last hit, or else whatever last hit the owner
        LivingEntity order = owner.m_21214_();
        if (order == null || !order.m_6084_()) {
            order = owner.m_21188_();
        }
        // The chosen target is skipped if it is an ally, which keeps the beast from turning on its
        // owner or on sibling beasts.
        if (order != null && order.m_6084_() && !this.m_7307_(order)) {
            this.m_6710_(order);
        }
        // Distances are squared: 900 is 30 blocks, so a beast farther than that is teleported to
        // within 2.5 blocks of the owner on X and Z and its path is cleared.
        if (this.m_20280_(owner) > 900.0D) {
            this.m_6021_(owner.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 5.0D, owner.m_20186_(), owner.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 5.0D);
            this.m_21573_().m_26573_();
        } else if (this.m_5448_() == null && this.m_20280_(owner) > 36.0D) {
            this.m_21573_().m_5624_(owner, 1.15D);
        }
        LivingEntity target = this.m_5448_();
        // 625 is 25 blocks squared, so a technique fires only within that range, and only on ticks
        // where the cooldown has reached zero.
        if (target != null && target.m_6084_() && this.m_20280_(target) < 625.0D && this.techniqueCooldown <= 0) {
            special(target);
        }
        if (this.variant() == BLACK_TURTLE) {
            // The effect is reapplied every tick with a 30-tick duration, so it never lapses while
            // the beast lives; both flags are false, so it isn't ambient and shows no particles.
            this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 2, false, false));
        }
        // Winged variants get a slight upward push while airborne
        if ((this.variant() == AZURE_DRAGON || this.variant() == VERMILION_BIRD || this.variant() == CELESTIAL_MAIDEN)
                && !this.m_20096_()) {
            // Adds 0.018 upward to the velocity on each airborne tick, which partly offsets
            // gravity.
            this.m_20256_(this.m_20184_().m_82520_(0.0D, 0.018D, 0.0D));
        }
    }

    private void special(LivingEntity target) {
        // This cast holds because special() is only called from the tick after the client-side
        // return.
        ServerLevel server = (ServerLevel) this.m_9236_();
        Vec3 center = target.m_20191_().m_82399_();
        switch (this.variant()) {
            case GOLDEN_SNAKE -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 4));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
                target.m_20256_(target.m_20184_().m_82490_(0.1D));
                ring(server, center, ParticleTypes.f_123771_);
                this.techniqueCooldown = 70;
            }
            case BLACK_TURTLE -> {
                // Hits every living enemy in a box reaching 5 blocks from the beast's own
                // position, not from the target's.
                for (LivingEntity hit : server.m_6443_(LivingEntity.class, new AABB(this.m_20182_(), this.m_20182_()).m_82400_(5.0D), this::enemy)) {
                    hit.m_6469_(this.m_269291_().m_269333_(this), 22.0F);
                    hit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 2));
                }
                server.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 80, 4.0D, 0.2D, 4.0D, 0.03D);
                this.techniqueCooldown = 100;
            }
            case AZURE_DRAGON -> {
                beam(server, this.m_146892_(), center, ParticleTypes.f_175830_);
                target.m_6469_(this.m_269291_().m_269548_(), 38.0F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1));
                server.m_5594_(null, target.m_20183_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 1.0F, 1.15F);
                this.techniqueCooldown = 55;
            }
            case VERMILION_BIRD -> {
                beam(server, this.m_146892_(), center, ParticleTypes.f_123744_);
                target.m_6469_(this.m_269291_().m_269549_(), 34.0F);
                target.m_20254_(8);
                server.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_, 85, 1.2D, 1.2D, 1.2D, 0.08D);
                this.techniqueCooldown = 55;
            }
            case WHITE_TIGER -> {
                // The leap points from the beast toward the target centre; its horizontal part is
                // scaled to length 1.65, and the vertical part is then replaced with a fixed 0.55.
                Vec3 leap = center.m_82546_(this.m_20182_()).m_82541_().m_82490_(1.65D);
                this.m_20334_(leap.f_82479_, 0.55D, leap.f_82481_);
                target.m_6469_(this.m_269291_().m_269333_(this), 42.0F);
                server.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_, 12, 1.0D, 1.0D, 1.0D, 0.1D);
                this.techniqueCooldown = 45;
            }
            case SOUTH_SAGE -> {
                target.m_6469_(this.m_269291_().m_269425_(), 30.0F);
                target.m_20254_(6);
                server.m_8767_(ParticleTypes.f_123745_, center.f_82479_, center.f_82480_, center.f_82481_, 70, 1.5D, 0.8D, 1.5D, 0.06D);
                this.techniqueCooldown = 65;
            }
            case NORTH_SAGE -> {
                target.m_6469_(this.m_269291_().m_269109_(), 28.0F);
                // Sets the target's frozen-tick count to 220.
                target.m_146917_(220);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 5));
                server.m_8767_(ParticleTypes.f_175821_, center.f_82479_, center.f_82480_, center.f_82481_, 90, 1.6D, 1.2D, 1.6D, 0.08D);
                this.techniqueCooldown = 65;
            }
            case CELESTIAL_MAIDEN -> {
                LivingEntity caster = owner();
                if (caster != null) {
                    caster.m_5634_(18.0F);
                }
                // The filter also matches this beast itself, since it shares its own owner id, so
                // the caster heals as well as its siblings within 16 blocks.
                for (NineMaskedBeastEntity ally : server.m_6443_(NineMaskedBeastEntity.class, this.m_20191_().m_82400_(16.0D), beast -> beast.ownerId().equals(this.ownerId()))) {
                    ally.m_5634_(12.0F);
                }
                server.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 75, 2.0D, 1.8D, 2.0D, 0.04D);
                this.techniqueCooldown = 110;
            }
            case SHINIGAMI -> {
                // Unlike the turtle branch, this area centres on the target, with a 3.5-block
                // reach.
                for (LivingEntity hit : server.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(3.5D), this::enemy)) {
                    hit.m_6469_(this.m_269291_().m_269425_(), 46.0F);
                    hit.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 2));
                }
                server.m_8767_(ParticleTypes.f_123746_, center.f_82479_, center.f_82480_, center.f_82481_, 100, 2.5D, 1.2D, 2.5D, 0.08D);
                this.techniqueCooldown = 80;
            }
            // An unmatched variant does nothing and leaves the cooldown at zero, so special() is
            // tried again on every tick while a target is in range.
            default -> {
            }
        }
    }

    /**
     * Excludes the beast itself, dead entities, allies and the owner, and also anything
     * ItemJutsu.canTarget rejects.
     */
    private boolean enemy(LivingEntity living) {
        return living != this && living.m_6084_() && !this.m_7307_(living) && living != owner() && ItemJutsu.canTarget(living);
    }

    private static void beam(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle) {
        Vec3 delta = to.m_82546_(from);
        // At least 8 steps, otherwise four per block: a beam 10 blocks long has 40 steps, giving
        // 41 particle points counted from both ends.
        int steps = Math.max(8, (int) (delta.m_82553_() * 4.0D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.05D, 0.05D, 0.05D, 0.01D);
        }
    }

    private static void ring(ServerLevel level, Vec3 center, ParticleOptions particle) {
        // Places 48 particles 7.5 degrees apart on a flat circle of radius 1.4 at the centre's
        // height.
        for (int i = 0; i < 48; i++) {
            double angle = Math.PI * 2.0D * i / 48.0D;
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * 1.4D, center.f_82480_, center.f_82481_ + Math.sin(angle) * 1.4D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public boolean m_7307_(Entity other) {
        if (super.m_7307_(other)) {
            return true;
        }
        // The owner counts as an ally, which keeps enemy() and the target check in tick() from
        // ever aiming at them.
        if (this.ownerId().isPresent() && this.ownerId().get().equals(other.m_20148_())) {
            return true;
        }
        // Beasts count as allies when their owner ids are equal, and Optional equality also makes
        // two beasts with no owner allies of each other.
        return other instanceof NineMaskedBeastEntity beast && beast.ownerId().equals(this.ownerId());
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        // The poison-style bonus applies only when the melee hit actually landed and the variant
        // is the first one.
        if (hit && this.variant() == GOLDEN_SNAKE && target instanceof LivingEntity living) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 1));
        }
        return hit;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Spawns the death particles and sound on the server before the normal death handling
        // runs.
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 45, 0.8D, 1.0D, 0.8D, 0.05D);
            server.m_5594_(null, this.m_20183_(), SoundEvents.f_11949_, SoundSource.NEUTRAL, 0.7F, 1.6F);
        }
        super.m_6667_(source);
    }

    @Override
    public boolean m_6785_(double distance) {
        // Never despawns because of distance from players; the beast is only removed when its
        // owner is gone or when it dies.
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 4-tick transition that loops walk while moving and idle
        // otherwise.
        controllers.add(new AnimationController<>(this, "main", 4, state -> {
            state.setAnimation(RawAnimation.begin().thenLoop(state.isMoving()
                    ? "animation.nine_masked_beast.walk"
                    : "animation.nine_masked_beast.idle"));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    @Override
    public ItemStack m_142340_() {
        // The pick-block result is the release item, not a spawn egg.
        return V6Items.MENMA_RELEASE.get().m_7968_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Variant", this.variant());
        // The owner key is written only when an owner exists, and the loader treats its absence as
        // no owner.
        this.ownerId().ifPresent(id -> tag.m_128362_("Owner", id));
        tag.m_128405_("TechniqueCooldown", this.techniqueCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // floorMod keeps any stored value inside 0..8; for example -1 becomes 8 and 9 becomes 0,
        // so NAMES-based code never goes out of range.
        this.f_19804_.m_135381_(VARIANT, Math.floorMod(tag.m_128451_("Variant"), 9));
        this.f_19804_.m_135381_(OWNER, tag.m_128403_("Owner") ? Optional.of(tag.m_128342_("Owner")) : Optional.empty());
        // A missing key reads as 0, so the technique is ready right after loading.
        this.techniqueCooldown = tag.m_128451_("TechniqueCooldown");
    }

    public static List<NineMaskedBeastEntity> owned(ServerPlayer player) {
        // Only finds beasts inside a box reaching 256 blocks from the player in the player's
        // current level, whose owner id equals the player's UUID.
        return player.m_284548_().m_6443_(NineMaskedBeastEntity.class, player.m_20191_().m_82400_(256.0D),
                entity -> entity.ownerId().filter(player.m_20148_()::equals).isPresent());
    }
}
