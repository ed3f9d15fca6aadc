/*
 * Summons a steerable snake body (EC) through a senjutsu jutsu, keeps it alive only while its
 * summoner pays chakraBurn every 20 ticks and keeps sage mode, and turns the rider's attack clicks
 * into short-lived EntitySnakeHead entities aimed at one living target. On the client, an attack
 * key press or an empty left click runs findSnakeAttackTarget and sends a SnakeHeadAttackMessage
 * holding the target id; the server handler rechecks the sender, the target and the range before
 * it spawns a head. A melee hit on an entity instead spawns the head directly on the server.
 * isOwnSnakeBodyOrRider is the shared friend test that collision, damage, alliance and click
 * handling all use, so the body, the heads and their summoner are treated as one side.
 */
package net.quavivel.entity;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.procedure.ProcedureUtils;

public class EntitySnake8Heads {
    /**
     * Fixed scale that every EntitySnakeHead reports from m_6134_, so heads do not vary in size.
     */
    public static final float MODEL_SCALE = 12f;

    private EntitySnake8Heads() {
    }

    /**
     * Resolves the living entity that answers for an entity: the summoner of a snake body, head or
     * shield, the shooter of a projectile when that shooter is living, or the entity itself when
     * it is living. Anything else gives null, and so does a summon whose getSummoner returns null.
     */
    private static LivingEntity getFriendlyOwner(Entity entity) {
        if (entity instanceof EC snake) {
            return snake.getSummoner();
        }
        if (entity instanceof EntitySnakeHead head) {
            return head.getSummoner();
        }
        if (entity instanceof EntityShieldBase shield) {
            return shield.getSummoner();
        }
        if (entity instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity shooter) {
            return shooter;
        }
        return entity instanceof LivingEntity living ? living : null;
    }

    // True when the target is the attacker's own snake body, one of its heads, or their rider/summoner.
    private static boolean isOwnSnakeBodyOrRider(Entity attacker, Entity target) {
        // Null on either side, such as a damage source with no entity, never counts as friendly.
        if (attacker == null || target == null) {
            return false;
        }
        if (target == attacker) {
            return true;
        }

        // The attacker's own attackerMount counts as friendly, and so does a target for which
        // m_20365_(attacker) holds while the attacker has a mount.
        Entity attackerMount = attacker.m_20202_();
        if (target == attackerMount || (attackerMount != null && target.m_20365_(attacker))) {
            return true;
        }

        // A rider that is not itself a summon resolves to itself here; the mount's summoner is
        // used only when that resolution gives null, for example for a non-living attacker sitting
        // on an EC.
        LivingEntity attackerOwner = getFriendlyOwner(attacker);
        if (attackerMount instanceof EC mountSnake) {
            if (attackerOwner == null) {
                attackerOwner = mountSnake.getSummoner();
            }
        }

        // Target-side checks return at once, so a body or head target never reaches the
        // attacker-side checks below, and a summon without a summoner is never friendly. Example:
        // player P rides snake S summoned by P and also summoned head H; isOwnSnakeBodyOrRider(P,
        // H) is true because P is H's owner, and isOwnSnakeBodyOrRider(H, P) reaches the
        // head-attacker branch and is true for the same reason.
        if (target instanceof EC snake) {
            LivingEntity owner = snake.getSummoner();
            return owner != null && (attacker == owner || attacker.m_20202_() == snake || attackerOwner == owner);
        }
        if (target instanceof EntitySnakeHead head) {
            LivingEntity owner = head.getSummoner();
            return owner != null && (attacker == owner
                    || attackerOwner == owner
                    || (attacker.m_20202_() instanceof EC mountSnake && mountSnake.getSummoner() == owner));
        }

        // Reached only when the target is neither a body nor a head: a body or head attacker is
        // then friendly to its summoner and to whatever has a body of the same summoner as its
        // m_20202_.
        if (attacker instanceof EC snake) {
            LivingEntity owner = snake.getSummoner();
            return owner != null && (target == owner || target.m_20202_() == snake);
        }
        if (attacker instanceof EntitySnakeHead head) {
            LivingEntity owner = head.getSummoner();
            return owner != null && (target == owner
                    || (target instanceof EC snake && snake.getSummoner() == owner)
                    || (target.m_20202_() instanceof EC snake && snake.getSummoner() == owner));
        }

        return false;
    }

    /**
     * The client picker and the server handler both use this test, so the server's recheck matches
     * what the client filtered: the target must be living, pass m_6084_ and ItemJutsu.canTarget,
     * and lie outside the player's own snake group.
     */
    private static boolean isValidSnakeAttackTarget(Player player, Entity target) {
        return target instanceof LivingEntity living
                && living.m_6084_()
                && ItemJutsu.canTarget(living)
                && !isOwnSnakeBodyOrRider(player, living);
    }

    /**
     * Snake body spawned by the Jutsu callback; it is removed on the server once its summoner
     * stops paying chakra, and it refuses collision, pushing and damage from its own group.
     */
    public static class EC extends EntityShieldBase implements ItemJutsu.IJutsu {
        /**
         * Synced counter that m_8119_ raises each tick and that is saved as life; it does not
         * advance on the tick the body is removed for lack of chakra or sage mode.
         */
        private static final EntityDataAccessor<Integer> TICKS_ALIVE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
        private static final int UP_TIME = 40;
        private static final int WAIT_TIME = 20;

        /**
         * Chakra charged at each check in m_8119_. A value of 0 or less skips the chakra and
         * sage-mode checks entirely, and 0 is what the EntityType/Level constructors leave until
         * m_7378_ loads a saved value.
         */
        private double chakraBurn;
        /**
         * Not written to NBT, so a reloaded body snaps once more on its first server tick.
         */
        private boolean snappedToGround;

        public EC(EntityType<? extends EC> entityType, Level level) {
            super(entityType, level);
            this.setOwnerCanSteer(true, 0.2F);
            this.m_274367_(this.m_20206_() / 3.0F);
        }

        public EC(Level level) {
            this(ModEntities.SNAKE_8_HEADS.get(), level);
        }

        public EC(LivingEntity summoner, double chakraBurn) {
            super(ModEntities.SNAKE_8_HEADS.get(), summoner);
            this.f_19794_ = false;
            this.setOwnerCanSteer(true, 0.2F);
            this.m_274367_(this.m_20206_() / 3.0F);
            this.m_21153_(this.m_21233_());
            this.chakraBurn = chakraBurn;
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            // Registering TICKS_ALIVE with 0 here gives getTicksAlive a value from the first tick
            // on.
            this.f_19804_.m_135372_(TICKS_ALIVE, 0);
        }

        public static AttributeSupplier.Builder createAttributes() {
            return LivingEntity.m_21183_()
                    .m_22268_(Attributes.f_22276_, 5000.0)
                    .m_22268_(Attributes.f_22278_, 100)
                    .m_22268_(Attributes.f_22279_, 0.3)
                    .m_22268_(Attributes.f_22281_, 10.0)
                    .m_22268_(Attributes.f_22277_, 1.0)
                    .m_22268_(Attributes.f_22284_, 0.0);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.SENJUTSU;
        }

        private void setTicksAlive(int ticksAlive) {
            this.f_19804_.m_135381_(TICKS_ALIVE, ticksAlive);
        }

        public int getTicksAlive() {
            return this.f_19804_.m_135370_(TICKS_ALIVE);
        }

        @Override
        public double m_6048_() {
            return 0.0;
        }

        @Override
        public boolean shouldRiderSit() {
            return false;
        }

        /**
         * Collision and push checks pass the other entity as the attacker and this body as the
         * target, so the summoner, its heads and anything riding the body are excluded from both.
         */
        @Override
        public boolean m_7337_(Entity entity) {
            return !isOwnSnakeBodyOrRider(entity, this) && super.m_7337_(entity);
        }

        @Override
        public void m_7334_(Entity entity) {
            if (!isOwnSnakeBodyOrRider(entity, this)) {
                super.m_7334_(entity);
            }
        }

        @Override
        public boolean m_6469_(DamageSource source, float damage) {
            // Both entities the source exposes are tested, so a projectile or head of the same
            // summoner is ignored even when only one of the two resolves to the group.
            if (isOwnSnakeBodyOrRider(source.m_7639_(), this) || isOwnSnakeBodyOrRider(source.m_7640_(), this)) {
                return false;
            }
            return super.m_6469_(source, damage);
        }

        @Override
        protected void turnBodyAndHead(Entity entity) {
            // Body yaw follows the steering entity, pitch stays level, and f_20885_ is set to the
            // same yaw as the body.
            this.m_146922_(entity.m_146908_());
            this.m_146926_(0.0F);
            this.f_20883_ = entity instanceof LivingEntity le ? le.f_20883_ : entity.m_146908_();
            this.f_20885_ = this.m_146908_();
        }

        // Seat offset rotated by the body's yaw.
        @Override
        protected void m_19956_(Entity entity, MoveFunction f) {
            // 0.017453292 converts degrees to radians, and the seat offset is turned by the
            // negated yaw; at yaw 0 the rider sits 2.625 along x, 14.25 up and 18 along z from the
            // body's position.
            float rot = this.m_146908_() * 0.017453292F;
            Vec3 vec3 = new Vec3(2.625, 14.25, 18.0);
            vec3 = vec3.m_82524_(-rot);
            f.m_20372_(entity, this.m_20185_() + vec3.f_82479_, this.m_20186_() + vec3.f_82480_, this.m_20189_() + vec3.f_82481_);
        }

        private void snapToGround() {
            // Walks one column at the body's block x and z: first upward while the m_83281_ test
            // on the shape at pos is false, bounded by m_151558_, then downward while that test is
            // true for the block below, bounded by minY. The body is then placed at the final y
            // with zero velocity, zero pitch and f_19789_ cleared.
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(this.m_146903_(), (int) Math.floor(this.m_20186_()), this.m_146907_());
            int minY = this.m_9236_().m_141937_();

            while (pos.m_123342_() < this.m_9236_().m_151558_() && !this.m_9236_().m_8055_(pos).m_60812_(this.m_9236_(), pos).m_83281_()) {
                pos.m_122184_(0, 1, 0);
            }

            while (pos.m_123342_() > minY && this.m_9236_().m_8055_(pos.m_7495_()).m_60812_(this.m_9236_(), pos.m_7495_()).m_83281_()) {
                pos.m_122184_(0, -1, 0);
            }

            this.m_7678_(this.m_20185_(), pos.m_123342_(), this.m_20189_(), this.m_146908_(), 0.0F);
            this.m_20256_(Vec3.f_82478_);
            this.f_19789_ = 0.0F;
        }

        @Override
        public void m_8119_() {
            super.m_8119_();

            // Runs once per loaded body and only on the server side.
            if (!this.snappedToGround && !this.m_9236_().m_5776_()) {
                this.snapToGround();
                this.snappedToGround = true;
            }

            // Sound schedule keyed on f_19797_: 1 plays woodspawn, 40 plays snake_hiss, and values
            // up to 60 with remainder 1 mod 5 play woodgrow, i.e. 6, 11, 16 through 56, since 1 is
            // taken by the first branch.
            if (this.f_19797_ == 1) {
                this.playOriginalSound("woodspawn", 5.0f, 1.0f);
            } else if (this.f_19797_ == 40) {
                this.playOriginalSound("snake_hiss", 5.0f, 0.7f);
            } else if (this.f_19797_ <= 60 && this.f_19797_ % 5 == 1) {
                this.playOriginalSound("woodgrow", 2.0f, 1.0f);
            }

            // While f_19797_ is at most 60, m_6688_ gets m_6842_(true), and false afterwards;
            // m_142687_ also resets the summoner with m_6842_(false) when the body is removed.
            if (this.f_19797_ <= 60 && this.m_6688_() != null) {
                this.m_6688_().m_6842_(true);
            } else if (this.m_6688_() != null) {
                this.m_6688_().m_6842_(false);
            }

            // Fires on f_19797_ 19, 39, 59 and so on, i.e. once per 20 ticks; a missing summoner,
            // a failed consume or an inactive sage mode removes the body and returns before
            // TICKS_ALIVE advances.
            if (!this.m_9236_().m_5776_() && this.chakraBurn > 0.0 && this.f_19797_ % 20 == 19) {
                LivingEntity summoner = this.getSummoner();
                if (summoner == null || !Chakra.pathway(summoner).consume(this.chakraBurn) || !this.isSageModeActive(summoner)) {
                    this.m_146870_();
                    return;
                }
            }

            this.setTicksAlive(this.getTicksAlive() + 1);
        }

        private void playOriginalSound(String name, float volume, float pitch) {
            // Sounds are looked up by name in the quavivel namespace on each call; an unregistered
            // name plays nothing.
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel", name));
            if (sound != null) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        sound, SoundSource.PLAYERS, volume, pitch);
            }
        }

        /**
         * Only a Player holding a matching senjutsu item with sage mode on passes; any other
         * living summoner fails, so a paying body owned by it is removed at its next chakra check.
         */
        private boolean isSageModeActive(LivingEntity summoner) {
            if (summoner instanceof Player player) {
                ItemStack senjutsuItem = ProcedureUtils.getMatchingItemStack(player, ModItems.SENJUTSU.get());
                return senjutsuItem != null && ItemSenjutsu.isSageModeActivated(senjutsuItem);
            }
            return false;
        }

        @Override
        public void m_142687_(RemovalReason reason) {
            // On the server, every removal releases the summoner: it clears m_6842_, applies
            // f_19591_ for 60 ticks at amplifier 5, then plays poof with 300 smoke particles
            // spread over half the width and 0.3 of the height.
            if (!this.m_9236_().m_5776_()) {
                LivingEntity summoner = this.getSummoner();
                if (summoner != null) {
                    summoner.m_6842_(false);
                    summoner.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 5));
                }
                this.playOriginalSound("poof", 2.0f, 1.0f);
                Particles.spawnParticle(this.m_9236_(), Particles.Types.SMOKE,
                        this.m_20185_(), this.m_20186_() + this.m_20206_() / 2.0, this.m_20189_(), 300,
                        this.m_20205_() * 0.5, this.m_20206_() * 0.3, this.m_20205_() * 0.5, 0, 0, 0,
                        new int[]{-788529153, 80});
            }
            super.m_142687_(reason);
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            // The keys life and chakraBurn must match the ones read in m_7378_.
            tag.m_128405_("life", this.getTicksAlive());
            tag.m_128347_("chakraBurn", this.chakraBurn);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            this.setTicksAlive(tag.m_128451_("life"));
            this.chakraBurn = tag.m_128459_("chakraBurn");
        }

        public static class Jutsu implements ItemJutsu.IJutsuCallback {
            @Override
            public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
                // Refuses on the client or while the caster already sits on an EC. The per-check
                // cost is 2% of SNAKE8H.chakraUsage, scaled by the ranged item's xp modifier; for
                // example, chakraUsage 100 with modifier 1.5 gives 100 * 0.02 * 1.5 = 3 chakra
                // every 20 ticks.
                if (!(entity.m_20202_() instanceof EC) && !entity.m_9236_().m_5776_()) {
                    double burn = ItemSenjutsu.SNAKE8H.chakraUsage * 0.02;
                    if (stack.m_41720_() instanceof ItemSenjutsu.RangedItem rangedItem) {
                        burn *= rangedItem.getCurrentJutsuXpModifier(stack, entity);
                    }
                    entity.m_9236_().m_7967_(new EC(entity, burn));
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Single head launched at one target: it rises for 20 ticks from 10 blocks below its spawn
     * origin, then hunts the target stored by id, and it is removed when it loses that target or
     * passes 400 ticks.
     */
    public static class EntitySnakeHead extends EntitySnake.EntityCustom implements ItemJutsu.IJutsu {
        /**
         * Entity id of the chosen target, -1 until set; it is looked up again on each AI step
         * after the rise and saved as TargetId.
         */
        private int targetId = -1;

        public EntitySnakeHead(EntityType<? extends EntitySnakeHead> entityType, Level level) {
            super(entityType, level);
            this.postScaleFixup();
        }

        public EntitySnakeHead(LivingEntity summoner, LivingEntity target) {
            super(ModEntities.SNAKE_8_HEAD.get(), summoner);

            this.targetId = target.m_19879_();
            this.m_274367_(8.0f);
            this.postScaleFixup();
            // Heads set the base of f_22281_ to 100, independent of the body's attribute values.
            this.m_21051_(Attributes.f_22281_).m_22100_(100.0);

            // The head starts from the EC the summoner sits on when there is one, else from the
            // summoner itself, taking that yaw for every yaw field and -45 for both pitch fields,
            // 10 blocks below the origin and at rest.
            Entity spawnOrigin = summoner.m_20202_() instanceof EC ? summoner.m_20202_() : summoner;
            float yaw = spawnOrigin.m_146908_();
            this.m_146922_(yaw);
            this.f_19859_ = yaw;
            this.f_20883_ = yaw;
            this.f_20884_ = yaw;
            this.f_20885_ = yaw;
            this.f_20886_ = yaw;
            this.m_146926_(-45.0f);
            this.f_19860_ = -45.0f;
            this.m_7678_(spawnOrigin.m_20185_(), spawnOrigin.m_20186_() - 10.0, spawnOrigin.m_20189_(), yaw, -45.0f);
            this.m_20256_(Vec3.f_82478_);
            this.m_6710_(target);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.SENJUTSU;
        }

        @Override
        public float m_6134_() {
            return MODEL_SCALE;
        }

        @Override
        public boolean m_7337_(Entity entity) {
            // A head tests as its summoner, falling back to itself, so m_7337_ is false and
            // m_7307_ is true for the summoner, its body and sibling heads alike.
            LivingEntity owner = this.getSummoner() != null ? this.getSummoner() : this;
            return !isOwnSnakeBodyOrRider(owner, entity) && super.m_7337_(entity);
        }

        @Override
        public boolean m_7307_(Entity entity) {
            LivingEntity owner = this.getSummoner() != null ? this.getSummoner() : this;
            return isOwnSnakeBodyOrRider(owner, entity) || super.m_7307_(entity);
        }

        @Override
        protected void m_8024_() {
            super.m_8024_();

            int age = this.getAge();
            // The head first rises out of the ground without collision, then hunts its target.
            if (age < 20) {
                this.f_19794_ = true;
                this.m_20242_(true);
                Vec3 forward = Vec3.m_82498_(0.0f, this.m_146908_()).m_82490_(0.08);
                Vec3 velocity = this.m_20184_();
                // On age 1 the head gets 2.5 upward speed; later rise ticks keep the current
                // vertical speed clamped at 0, so it never goes negative, while 0.08 along the yaw
                // is added horizontally each tick.
                double upward = age == 1 ? 2.5 : Math.max(velocity.f_82480_, 0.0);
                this.m_20334_(velocity.f_82479_ + forward.f_82479_, upward, velocity.f_82481_ + forward.f_82481_);
            } else {
                this.f_19794_ = false;
                this.m_20242_(false);
                // If the stored id no longer gives a living, non-friendly entity, the head keeps
                // any current target that is still alive and not friendly, and it is removed only
                // when that one is also missing, dead or friendly.
                Entity target = this.m_9236_().m_6815_(this.targetId);
                if (target instanceof LivingEntity living
                        && living.m_6084_()
                        && !isOwnSnakeBodyOrRider(this, living)) {
                    this.m_6710_(living);
                } else if (this.m_5448_() == null || !this.m_5448_().m_6084_() || isOwnSnakeBodyOrRider(this, this.m_5448_())) {
                    this.m_146870_();
                }
            }
        }

        @Override
        protected void updatePhaseLogic() {
            // ROAMING for the first 20 ticks and whenever the target is missing or dead,
            // AGGRESSIVE otherwise.
            if (this.getAge() < 20) {
                this.setPhase(EntitySnake.Phase.ROAMING);
            } else if (this.m_5448_() != null && this.m_5448_().m_6084_()) {
                this.setPhase(EntitySnake.Phase.AGGRESSIVE);
            } else {
                this.setPhase(EntitySnake.Phase.ROAMING);
            }
        }

        @Override
        public void m_8119_() {
            // f_19794_ and m_20242_ are set from f_19797_ before super runs, so the inherited tick
            // sees them for the whole 20-tick rise.
            this.f_19794_ = this.f_19797_ < 20;
            this.m_20242_(this.f_19794_);
            super.m_8119_();
            this.f_19789_ = 0.0f;
            if (this.getAge() == 1) {
                net.minecraft.sounds.SoundEvent snakeSound = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS
                        .getValue(new ResourceLocation("quavivel", "woodgrow"));
                if (snakeSound != null) {
                    this.m_5496_(snakeSound, 2.0f, 1.0f);
                }
            }
            // 20 * 20 = 400; past that age the server removes the head whether or not it has
            // reached its target.
            if (!this.m_9236_().m_5776_() && this.getAge() > 20 * 20) {
                this.m_146870_();
            }
        }

        @Override
        public boolean m_142535_(float distance, float multiplier, DamageSource source) {
            // Returns false for every distance, multiplier and source.
            return false;
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            // TargetId is read back by m_7378_ under the same key.
            tag.m_128405_("TargetId", this.targetId);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            this.targetId = tag.m_128451_("TargetId");
        }
    }

    /**
     * Client-to-server request that carries only a target entity id; the server checks everything
     * else itself.
     */
    public static class SnakeHeadAttackMessage {
        // Game tick of each player's last head spawned from this message; at most one per tick.
        private static final Map<ServerPlayer, Long> LAST_SPAWN_TICK = new WeakHashMap<>();

        private final int targetId;

        public SnakeHeadAttackMessage(int targetId) {
            this.targetId = targetId;
        }

        public SnakeHeadAttackMessage(FriendlyByteBuf buffer) {
            this.targetId = buffer.readInt();
        }

        public static void toBytes(SnakeHeadAttackMessage message, FriendlyByteBuf buffer) {
            buffer.writeInt(message.targetId);
        }

        /**
         * enqueueWork defers the body to the server's main thread, while setPacketHandled marks
         * the packet done right away. Inside, the sender must sit on an EC, only one head per
         * player per game tick is spawned, and the target must pass isValidSnakeAttackTarget and
         * isWithinPickRange.
         */
        public static void handle(SnakeHeadAttackMessage message, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null || !(player.m_20202_() instanceof EC)) {
                    return;
                }

                long gameTime = player.m_9236_().m_46467_();
                Long lastTick = LAST_SPAWN_TICK.get(player);
                // A second message in the same game tick is dropped, so repeated requests within
                // one tick spawn a single head.
                if (lastTick != null && lastTick == gameTime) {
                    return;
                }

                Entity target = player.m_9236_().m_6815_(message.targetId);
                if (isValidSnakeAttackTarget(player, target) && isWithinPickRange(player, target)) {
                    // The tick is recorded only after the checks pass, so a rejected request does
                    // not block a valid one in the same tick.
                    LAST_SPAWN_TICK.put(player, gameTime);
                    player.m_9236_().m_7967_(new EntitySnakeHead(player, (LivingEntity) target));
                }
            });
            ctx.get().setPacketHandled(true);
        }

        // The client picker's 80-block ray ends on the target's box widened by 5, whose centre lies
        // at most that box's half diagonal further; the target's size again leaves room for its motion.
        private static boolean isWithinPickRange(ServerPlayer player, Entity target) {
            // Example: a target of width 1 and height 2 gives 80 + 1.732 * (5 + 2) ≈ 92.12, so the
            // squared eye-to-centre distance may be up to about 8487.
            double reach = 80.0 + Math.sqrt(3.0) * (5.0 + Math.max(target.m_20205_(), target.m_20206_()));
            return player.m_20299_(1.0f).m_82557_(target.m_20191_().m_82399_()) <= reach * reach;
        }
    }

    /**
     * Turns the rider's clicks into heads: empty left clicks and attack key presses send a
     * message, while entity hits spawn a head on the server.
     */
    public static class Snake8HeadsPlayerHook {
        @SubscribeEvent
        public void onSnake8HeadsLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
            Player player = event.getEntity();
            if (!(player.m_20202_() instanceof EC)) {
                return;
            }

            // Uses the same range 80 and inflate 5 as the key hook; isWithinPickRange on the
            // server allows for them.
            LivingEntity target = findSnakeAttackTarget(player, 80.0, 5.0);
            if (target != null) {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new SnakeHeadAttackMessage(target.m_19879_()));
            }
        }

        @SubscribeEvent
        public void onSnake8HeadsAttackEntity(AttackEntityEvent event) {
            Player player = event.getEntity();
            Entity target = event.getTarget();

            // Prevent melee hits on the player's own snake or its heads.
            if (isOwnSnakeBodyOrRider(player, target)) {
                event.setCanceled(true);
                return;
            }

            // The cancel above applies on both sides; a head is spawned only on the server for a
            // rider on an EC, and the event is cancelled so the head replaces the normal hit.
            if (!(player.m_20202_() instanceof EC) || player.m_9236_().m_5776_()) {
                return;
            }

            if (isValidSnakeAttackTarget(player, target)) {
                player.m_9236_().m_7967_(new EntitySnakeHead(player, (LivingEntity) target));
                event.setCanceled(true);
            }
        }

        @Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
        public static class ClientAirPunchHook {
            @SubscribeEvent
            public static void onAttackKey(InputEvent.InteractionKeyMappingTriggered event) {
                // Only attack presses are handled; cancelling when a target is found keeps the
                // press from running its usual action.
                if (!event.isAttack()) {
                    return;
                }

                var minecraft = Minecraft.m_91087_();
                LocalPlayer player = minecraft.f_91074_;
                if (player == null || !(player.m_20202_() instanceof EC)) {
                    return;
                }

                LivingEntity target = findSnakeAttackTarget(player, 80.0, 5.0);
                if (target != null) {
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new SnakeHeadAttackMessage(target.m_19879_()));
                    event.setCanceled(true);
                }
            }
        }

        // Picks the closest valid target hit by the look ray or lying inside a narrow cone around it.
        private static LivingEntity findSnakeAttackTarget(Player player, double range, double inflate) {
            Vec3 eyePos = player.m_20299_(1.0f);
            Vec3 lookVec = player.m_20252_(1.0f).m_82541_();
            Vec3 traceTarget = eyePos.m_82549_(lookVec.m_82490_(range));
            // The search box is the player's box stretched along the full look vector and grown by
            // at least 1, which bounds the candidates before the finer ray and cone tests.
            AABB searchBox = player.m_20191_().m_82369_(lookVec.m_82490_(range)).m_82400_(Math.max(1.0, inflate));

            LivingEntity bestTarget = null;
            // Distances are compared squared, so the limit starts at range squared, 6400 for 80.
            double bestDistance = range * range;
            for (Entity candidate : player.m_9236_().m_6249_(player, searchBox,
                    entity -> entity.m_6087_() && isValidSnakeAttackTarget(player, entity))) {
                if (!(candidate instanceof LivingEntity living)) {
                    continue;
                }

                // A candidate qualifies if the ray enters its box grown by inflate, or if its
                // centre lies inside a cone with half-angle atan2(max(inflate, half its width),
                // distance). With inflate 5 and a narrow target, the half-angle is about 7.1
                // degrees at distance 40 (dot at least 0.992) and about 26.6 degrees at distance
                // 10 (dot at least 0.894), so the cone is wider up close.
                Optional<Vec3> hit = living.m_20191_().m_82400_(inflate).m_82371_(eyePos, traceTarget);
                Vec3 center = living.m_20191_().m_82399_();
                Vec3 toCenter = center.m_82546_(eyePos);
                double distance = toCenter.m_82553_();
                boolean inLookCone = distance <= range
                        && distance > 0.001
                        && lookVec.m_82526_(toCenter.m_82541_()) >= Math.cos(Math.atan2(Math.max(inflate, living.m_20205_() * 0.5), distance));
                if (hit.isEmpty() && !inLookCone) {
                    continue;
                }

                // A ray hit is scored by its hit point and a cone-only candidate by its centre;
                // the strict comparison keeps the earlier candidate on ties.
                double hitDistance = hit.map(eyePos::m_82557_).orElse(eyePos.m_82557_(center));
                if (hitDistance < bestDistance) {
                    bestDistance = hitDistance;
                    bestTarget = living;
                }
            }

            return bestTarget;
        }
    }
}
