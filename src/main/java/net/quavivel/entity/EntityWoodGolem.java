/*
 * Implements a summoned golem entity, EC, that grows over its first 30 ticks, carries its summoner
 * and drains the summoner's chakra once per second while alive. Jutsu.createJutsu spawns it on the
 * server with an upkeep cost. The tick loop plays the summon sound and growth dust on the client
 * and drains chakra on the server. While it sits on an EntityBuddha1000.EC, it instead freezes its
 * motion and copies that entity's rotation. For far attacks, ClientAttackHook picks a target and
 * sends an ExtendedAttackMessage; the server checks it against reach and ownership, then calls
 * attackFromRider, which AttackHook also uses for ordinary melee hits.
 */
package net.quavivel.entity;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemMokuton;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.procedure.ProcedureUtils;

public class EntityWoodGolem {
    public static class EC extends EntityShieldBase implements ItemJutsu.IJutsu {
        /**
         * Number of ticks to reach full size; also the age limit for growth dust and the age
         * forced on buddha passengers.
         */
        private static final int GROW_TIME = 30;
        /**
         * Base reach shared by client target picking (getExtendedAttackTarget) and the server-side
         * check (isTargetInGolemReach).
         */
        private static final double ATTACK_REACH = 32.0D;
        /**
         * Synced flag, registered as false in m_8097_; nothing in this class sets it back to
         * false, so it stays true after the first mark.
         */
        private static final EntityDataAccessor<Boolean> BUDDHA_PASSENGER =
                SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135035_);
        /**
         * The summoner constructor sets max health to 54 + 2 × chakra level, clamped to 54..120;
         * e.g. level 10 gives 74, while level 40 would give 134 and is clamped to 120.
         */
        private static final double MIN_GOLEM_HEALTH = 54.0D;
        private static final double MAX_GOLEM_HEALTH = 120.0D;
        private static final double HEALTH_PER_CHAKRA_LEVEL = 2.0D;

        /**
         * Chakra drained from the summoner every 20 ticks; constructors without a summoner leave
         * it at 0, which turns the drain off.
         */
        private double chakraBurn;
        /**
         * Ground block positions under the golem, computed on the first client dust tick and
         * reused after that.
         */
        private List<BlockPos> particleArea;
        /**
         * Guards the summon sound so each instance starts it at most once.
         */
        private transient boolean summonSoundStarted;

        public EC(EntityType<? extends EC> type, Level level) {
            super(type, level);
            f_19794_ = false;
            setOwnerCanSteer(true, 1.0F);
            m_274367_(m_20206_() / 3.0F);
            m_6210_();
        }

        public EC(Level level) {
            this(ModEntities.WOOD_GOLEM.get(), level);
        }

        /**
         * Places the golem at the summoner's position and rotation and scales max health from the
         * summoner's chakra level.
         */
        public EC(LivingEntity summoner, double chakraUsagePerSec) {
            super(ModEntities.WOOD_GOLEM.get(), summoner);
            f_19794_ = false;
            m_7678_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_(), summoner.m_146908_(), summoner.m_146909_());
            setOwnerCanSteer(true, 1.0F);
            m_274367_(m_20206_() / 3.0F);
            AttributeInstance maxHealth = m_21051_(Attributes.f_22276_);
            if (maxHealth != null) {
                double chakraLevel = Chakra.getLevel(summoner);
                double health = Mth.m_14008_(MIN_GOLEM_HEALTH + chakraLevel * HEALTH_PER_CHAKRA_LEVEL, MIN_GOLEM_HEALTH, MAX_GOLEM_HEALTH);
                maxHealth.m_22100_(health);
            }
            // Must run after the attribute change so the golem starts at the new cap; otherwise
            // its health would stay at the default from createAttributes.
            m_21153_(m_21233_());
            this.chakraBurn = chakraUsagePerSec;
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(BUDDHA_PASSENGER, false);
        }

        /**
         * Raising the age to at least GROW_TIME makes age-based logic treat the golem as fully
         * grown.
         */
        public void markAsBuddhaPassenger() {
            f_19804_.m_135381_(BUDDHA_PASSENGER, true);
            m_20340_(false);
            if (f_19797_ < GROW_TIME) f_19797_ = GROW_TIME;
        }

        /**
         * True while the flag is set or while the golem is on an EntityBuddha1000.EC; because the
         * flag is never cleared, this stays true after dismounting.
         */
        public boolean isBuddhaPassenger() {
            return f_19804_.m_135370_(BUDDHA_PASSENGER) || m_20202_() instanceof EntityBuddha1000.EC;
        }

        /**
         * The 20 max health set here is only a default; the summoner constructor replaces it.
         */
        public static AttributeSupplier.Builder createAttributes() {
            return LivingEntity.m_21183_()
                    .m_22268_(Attributes.f_22276_, 20.0D)
                    .m_22268_(Attributes.f_22278_, 100.0D)
                    .m_22268_(Attributes.f_22279_, 0.38D)
                    .m_22268_(Attributes.f_22281_, 200.0D)
                    .m_22268_(Attributes.f_22277_, 18.0D);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.MOKUTON;
        }

        /**
         * Every pose returns the same fixed 4.8 by 16 size.
         */
        @Override
        public EntityDimensions m_6972_(Pose pose) {
            return EntityDimensions.m_20398_(4.8F, 16.0F);
        }

        /**
         * A 16 by 16 footprint centred on the golem, from 1 below its feet to 18 above, which is
         * much wider than its 4.8 hitbox.
         */
        @Override
        protected AABB getRiderProtectionBox() {
            double radius = 8.0D;
            double minY = m_20186_() - 1.0D;
            double maxY = m_20186_() + 18.0D;
            return new AABB(m_20185_() - radius, minY, m_20189_() - radius, m_20185_() + radius, maxY, m_20189_() + radius);
        }

        /**
         * Rider height grows with size; if m_20206_() returns 16 at age 15, growth 0.5 gives 16 ×
         * 0.5 + 0.35 = 8.35.
         */
        @Override
        public double m_6048_() {
            return this.m_20206_() * getGrowth(this.f_19797_) + 0.35D;
        }

        @Override
        public double m_6049_() {
            return -5.0D;
        }

        /**
         * The offset (0, ride height, -0.35) is rotated by the golem's m_146908_() angle,
         * converted from degrees to radians, so the rider sits slightly behind the centre and
         * turns with the golem.
         */
        protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
            if (this.m_20363_(passenger)) {
                Vec3 offset = new Vec3(0.0D, this.m_6048_(), -0.35D).m_82524_(-this.m_146908_() * 0.017453292F);
                moveFunction.m_20372_(passenger, this.m_20185_() + offset.f_82479_, this.m_20186_() + offset.f_82480_, this.m_20189_() + offset.f_82481_);
            }
        }

        /**
         * Age divided by 30, capped at 1; e.g. age 0 gives 0, 15 gives 0.5 and 45 gives 1. Buddha
         * passengers always get 1.
         */
        public float getGrowth(float ageInTicks) {
            if (this.isBuddhaPassenger()) return 1.0F;
            return Math.min(ageInTicks / (float) GROW_TIME, 1.0F);
        }

        @Override
        public void m_8119_() {
            // Set before the super tick so the base class reads the current value: true only when
            // the golem has neither passengers nor a vehicle.
            this.dieOnNoPassengers = !this.m_20160_() && !this.m_20159_();
            super.m_8119_();
            Entity riding = this.m_20202_();
            // While on a buddha, the golem zeroes its motion, sets f_19794_ and copies the
            // buddha's yaw into every rotation field. It then returns early, so no dust, sound or
            // chakra drain happens in that state.
            if (riding instanceof EntityBuddha1000.EC buddha) {
                this.markAsBuddhaPassenger();
                this.f_19794_ = true;
                this.m_20256_(Vec3.f_82478_);
                this.f_19789_ = 0.0F;
                this.m_146926_(0.0F);
                this.f_19860_ = 0.0F;
                this.m_146922_(buddha.m_146908_());
                this.f_19859_ = buddha.m_146908_();
                this.f_20883_ = buddha.m_146908_();
                this.f_20884_ = buddha.m_146908_();
                this.f_20885_ = buddha.m_146908_();
                this.f_20886_ = buddha.m_146908_();
                return;
            }
            // Reset every tick the golem is not on a buddha, which undoes the buddha branch after
            // dismounting.
            this.f_19794_ = false;
            if (this.m_213877_()) return;
            if (this.m_9236_().m_5776_()) this.startSummonSoundClient();
            if (this.f_19797_ <= GROW_TIME) this.spawnGrowingDust();
            // Server only, at ages 19, 39, 59 and so on, i.e. once per 20 ticks. A failed consume
            // removes the golem; a null summoner skips the drain.
            if (!this.m_9236_().m_5776_() && chakraBurn > 0.0D && this.f_19797_ % 20 == 19) {
                LivingEntity summoner = this.getSummoner();
                if (summoner != null && !Chakra.pathway(summoner).consume(chakraBurn)) this.m_146870_();
            }
        }

        /**
         * Client-only growth dust. The block list comes from the golem's box shifted down by half
         * its height, so it covers the ground beneath it. Each listed block is re-read every call:
         * air blocks, blocks failing m_60838_, and blocks whose block above fails m_46859_ are
         * skipped. Each remaining block emits 10 block particles at its top centre with small
         * random velocities.
         */
        private void spawnGrowingDust() {
            if (!this.m_9236_().m_5776_()) return;
            if (particleArea == null) particleArea = ProcedureUtils.getNonAirBlocks(this.m_9236_(), this.m_20191_().m_82386_(0.0D, -0.5D * this.m_20206_(), 0.0D));
            if (particleArea == null || particleArea.isEmpty()) return;
            for (BlockPos pos : particleArea) {
                BlockState state = this.m_9236_().m_8055_(pos);
                if (state.m_60795_() || !state.m_60838_(this.m_9236_(), pos)) continue;
                if (!this.m_9236_().m_46859_(pos.m_7494_())) continue;
                for (int i = 0; i < 10; i++) {
                    this.m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                            pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D,
                            this.f_19796_.m_188583_() * 0.15D, this.f_19796_.m_188583_() * 0.15D, this.f_19796_.m_188583_() * 0.15D);
                }
            }
        }

        @OnlyIn(Dist.CLIENT)
        private void startSummonSoundClient() {
            // Starts only during ages 0 to 2. The flag is set even when the sound id is not
            // registered, so the lookup is not retried.
            if (this.summonSoundStarted || this.f_19797_ > 2) return;
            this.summonSoundStarted = true;
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new net.minecraft.resources.ResourceLocation("quavivel", "mokujin_no_jutsu"));
            if (sound != null) Minecraft.m_91087_().m_91106_().m_120367_(new FollowingSummonSound(this, sound));
        }

        @OnlyIn(Dist.CLIENT)
        private static class FollowingSummonSound extends AbstractTickableSoundInstance {
            private final EC golem;
            private int age;

            private FollowingSummonSound(EC golem, SoundEvent sound) {
                super(sound, SoundSource.PLAYERS, net.minecraft.util.RandomSource.m_216327_());
                this.golem = golem;
                this.f_119573_ = 1.0F;
                this.f_119574_ = 1.0F;
                this.f_119578_ = false;
                this.f_119579_ = 0;
                this.updatePosition();
            }

            @Override
            public void m_7788_() {
                // Because age is incremented before the comparison, the sound stops on the 91st
                // tick or as soon as the golem reports m_213877_().
                if (this.golem.m_213877_() || ++this.age > 90) {
                    this.m_119609_();
                    return;
                }
                this.updatePosition();
            }

            private void updatePosition() {
                // Prefers the entity returned by m_146895_(), placed at its position plus
                // m_20192_(); otherwise uses the golem's position raised by its ride height.
                Entity rider = this.golem.m_146895_();
                if (rider != null) {
                    this.f_119575_ = rider.m_20185_();
                    this.f_119576_ = rider.m_20186_() + rider.m_20192_();
                    this.f_119577_ = rider.m_20189_();
                } else {
                    this.f_119575_ = this.golem.m_20185_();
                    this.f_119576_ = this.golem.m_20186_() + this.golem.m_6048_();
                    this.f_119577_ = this.golem.m_20189_();
                }
            }
        }

        /**
         * Succeeds only when the player is on an EC it summoned and the target is non-null, is
         * neither the player nor the golem, and passes m_6084_(). The golem swings its main hand
         * and the result of m_7327_ is returned.
         */
        private static boolean attackFromRider(ServerPlayer player, Entity target) {
            if (!(player.m_20202_() instanceof EC golem) || target == null || target == player || target == golem || !target.m_6084_()) return false;
            if (golem.getSummoner() != player) return false;
            golem.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
            return golem.m_7327_(target);
        }

        /**
         * First measures from the player's eye to the nearest point of the target's box, with
         * per-axis gaps of 0 when the eye is inside the box on that axis. Reach is 32 + max(2,
         * target width) + 2, e.g. 36 for a target 0.6 wide, so a 30-block gap gives 900 ≤ 1296 and
         * passes. Otherwise it falls back to golem-to-target distance against 32 + the larger
         * width, e.g. 36.8 with the golem's 4.8.
         */
        private boolean isTargetInGolemReach(ServerPlayer player, Entity target) {
            double reach = ATTACK_REACH + Math.max(2.0D, target.m_20205_()) + 2.0D;
            Vec3 eye = player.m_20299_(1.0F);
            double dx = Math.max(Math.max(target.m_20191_().f_82288_ - eye.f_82479_, 0.0D), eye.f_82479_ - target.m_20191_().f_82291_);
            double dy = Math.max(Math.max(target.m_20191_().f_82289_ - eye.f_82480_, 0.0D), eye.f_82480_ - target.m_20191_().f_82292_);
            double dz = Math.max(Math.max(target.m_20191_().f_82290_ - eye.f_82481_, 0.0D), eye.f_82481_ - target.m_20191_().f_82293_);
            if (dx * dx + dy * dy + dz * dz <= reach * reach) return true;
            double golemReach = ATTACK_REACH + Math.max(this.m_20205_(), target.m_20205_());
            return this.m_20280_(target) <= golemReach * golemReach;
        }

        /**
         * Tries a direct look pick first, ignoring the golem. Otherwise it scans living entities
         * that pass m_6087_, inside a box swept along the look path and widened by 5.
         */
        private static Entity getExtendedAttackTarget(Player player, EC golem) {
            HitResult hitResult = ProcedureUtils.objectEntityLookingAt(player, ATTACK_REACH, 4.5D, golem);
            if (hitResult instanceof EntityHitResult entityHitResult) return entityHitResult.m_82443_();
            // No direct hit: pick the living entity closest to the look line within reach
            Vec3 eye = player.m_20299_(1.0F);
            Vec3 look = player.m_20252_(1.0F).m_82541_();
            Vec3 end = eye.m_82549_(look.m_82490_(ATTACK_REACH));
            AABB search = player.m_20191_().m_82369_(look.m_82490_(ATTACK_REACH)).m_82400_(5.0D);
            Entity nearest = null;
            double bestScore = Double.MAX_VALUE;
            for (Entity entity : player.m_9236_().m_6249_(player, search, entity -> entity != player && entity != golem && entity.m_6087_() && entity instanceof LivingEntity)) {
                // Each candidate's box is padded by 4.5 and dropped if its centre projects behind
                // the eye or beyond 32 along the look. A ray that clips the padded box scores the
                // squared distance to the clip point.
                AABB box = entity.m_20191_().m_82400_(4.5D);
                Optional<Vec3> clip = box.m_82371_(eye, end);
                double distAlong = look.m_82526_(box.m_82399_().m_82546_(eye));
                if (distAlong < 0.0D || distAlong > ATTACK_REACH) continue;
                if (clip.isPresent()) {
                    double dist = eye.m_82557_(clip.get());
                    if (dist < bestScore) {
                        bestScore = dist;
                        nearest = entity;
                    }
                    continue;
                }
                // A near miss must lie within tolerance², where tolerance is at least 7; a 0.6 by
                // 1.8 target gives max(7, 2.61) = 7, so up to 49. Its score is miss × 12 + along ×
                // 0.05, e.g. miss 4 at 20 along scores 49. The lowest score across both kinds
                // wins, so such a near miss beats a clip at 10 blocks, which scores 100.
                Vec3 closestOnLine = eye.m_82549_(look.m_82490_(distAlong));
                double miss = box.m_82399_().m_82557_(closestOnLine);
                double tolerance = Math.max(7.0D, entity.m_20205_() * 3.0D + entity.m_20206_() * 0.45D);
                if (miss <= tolerance * tolerance) {
                    double score = miss * 12.0D + distAlong * 0.05D;
                    if (score < bestScore) {
                        bestScore = score;
                        nearest = entity;
                    }
                }
            }
            return nearest;
        }

        /**
         * Refuses when the caster already rides an EC and returns true on both sides otherwise.
         */
        public static class Jutsu implements ItemJutsu.IJutsuCallback {
            @Override
            public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
                Entity vehicle = entity.m_20202_();
                if (entity.m_20159_() && vehicle instanceof EC) return false;
                if (!entity.m_9236_().m_5776_()) {
                    // Upkeep is 5% of the golem's chakraUsage, scaled by the stack's XP modifier
                    // when it is an ItemMokuton.ItemCustom; e.g. 100 usage with modifier 0.8 gives
                    // 4 per drain.
                    double upkeep = ItemMokuton.GOLEM.chakraUsage * 0.05D;
                    if (stack.m_41720_() instanceof ItemMokuton.ItemCustom mokuton) upkeep *= mokuton.getCurrentJutsuXpModifier(stack, entity);
                    entity.m_9236_().m_7967_(new EC(entity, upkeep));
                }
                return true;
            }
        }

        /**
         * Carries the golem's and the target's entity ids as two ints, written and read in the
         * same order.
         */
        public static class ExtendedAttackMessage {
            private final int sourceId;
            private final int targetId;

            public ExtendedAttackMessage(int sourceId, int targetId) {
                this.sourceId = sourceId;
                this.targetId = targetId;
            }

            public ExtendedAttackMessage(net.minecraft.network.FriendlyByteBuf buf) {
                this.sourceId = buf.readInt();
                this.targetId = buf.readInt();
            }

            public static void toBytes(ExtendedAttackMessage message, net.minecraft.network.FriendlyByteBuf buf) {
                buf.writeInt(message.sourceId);
                buf.writeInt(message.targetId);
            }

            public static void handle(ExtendedAttackMessage message, Supplier<NetworkEvent.Context> ctx) {
                // The checks run inside enqueueWork. The source must be the sender's current
                // m_20202_() and an EC, the target must be alive and within isTargetInGolemReach,
                // and ownership is then re-checked inside attackFromRider.
                ctx.get().enqueueWork(() -> {
                    ServerPlayer player = ctx.get().getSender();
                    if (player == null) return;
                    Entity source = player.m_9236_().m_6815_(message.sourceId);
                    Entity target = player.m_9236_().m_6815_(message.targetId);
                    if (source == player.m_20202_() && source instanceof EC golem && target != null && target.m_6084_()
                            && golem.isTargetInGolemReach(player, target)) {
                        EC.attackFromRider(player, target);
                    }
                });
                ctx.get().setPacketHandled(true);
            }
        }

        /**
         * Cancels the player's own attack only when the golem's attack succeeded; if
         * attackFromRider returns false, the normal attack proceeds.
         */
        @Mod.EventBusSubscriber(modid = "voidscythe")
        public static class AttackHook {
            @SubscribeEvent
            public static void onAttackEntity(AttackEntityEvent event) {
                if (!(event.getEntity() instanceof ServerPlayer player)) return;
                if (player.m_20202_() instanceof EC && EC.attackFromRider(player, event.getTarget())) event.setCanceled(true);
            }
        }

        /**
         * Sends a far-attack request from the attack key, empty left clicks and client-side block
         * clicks while the player is riding a golem.
         */
        @Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
        public static class ClientAttackHook {
            @SubscribeEvent
            public static void onAttackKey(InputEvent.InteractionKeyMappingTriggered event) {
                if (event.isAttack()) sendExtendedAttack(Minecraft.m_91087_().f_91074_);
            }

            @SubscribeEvent
            public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
                sendExtendedAttack(event.getEntity());
            }

            @SubscribeEvent
            public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
                if (event.getLevel().m_5776_()) sendExtendedAttack(event.getEntity());
            }

            private static void sendExtendedAttack(Player player) {
                // Nothing is sent when the player is null or not riding an EC, or when no target
                // is found.
                if (player == null || !(player.m_20202_() instanceof EC golem)) return;
                Entity target = EC.getExtendedAttackTarget(player, golem);
                if (target != null) QuavivelNetwork.PACKET_HANDLER.sendToServer(new ExtendedAttackMessage(golem.m_19879_(), target.m_19879_()));
            }
        }
    }
}
