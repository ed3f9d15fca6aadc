/*
 * Provides a steel-themed jutsu item with four techniques: a toggled armor, ground blade spikes, a
 * volley of thrown kunai and shuriken, and a temporary block dome. RangedItem lets a player use it
 * only when their pouch holds the KOTON item, or both DOTON and KATON. On release, after a
 * complete hand-sign sequence, it runs the selected callback, then sets that jutsu's cooldown from
 * ADDON_COOLDOWNS, plays a finish sound and adds use XP. Armor state lives in the entity's
 * persistent NBT, and the Hooks listeners keep it going: they drain chakra each tick and halve
 * incoming damage. Blades and domes sit in static collections that the server-tick hook advances
 * once per tick, applying damage and removing spikes or restoring blocks when they expire.
 */
package net.quavivel.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.fx.KekkeiParticleEffects;
import net.quavivel.init.ModBlocks;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.procedure.ProcedureSync;

/**
 * Static holder only: the private constructor prevents instances, and all shared state below is
 * static and therefore server-wide.
 */
public final class ItemKoton {
    private ItemKoton() {}

    /**
     * Item that carries the four Koton jutsu; use and activation are gated on the pouch check in
     * hasRequiredNaturesOrKg.
     */
    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.KOTON, STEEL_ARMOR, STEEL_BLADES, STEEL_PROJECTILE, STEEL_SHIELD);
            // Default cooldowns are zeroed so that the only cooldown applied after a cast is the
            // one finishAddonCast takes from ADDON_COOLDOWNS.
            defaultCooldownMap[STEEL_ARMOR.index] = 0L;
            defaultCooldownMap[STEEL_BLADES.index] = 0L;
            defaultCooldownMap[STEEL_PROJECTILE.index] = 0L;
            defaultCooldownMap[STEEL_SHIELD.index] = 0L;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
            final ItemStack stack = player.m_21120_(usedHand);
            // The pouch requirement is skipped when the abilities flag f_35937_ is set; otherwise
            // a player without the needed items gets FAIL and the base use logic never runs.
            if (!player.m_150110_().f_35937_ && !hasRequiredNaturesOrKg(player)) {
                // The status message is sent only where m_5776_() is false, so it appears once,
                // while the FAIL result is returned on both sides.
                if (!level.m_5776_()) {
                    player.m_5661_(Component.m_237115_("tooltip.koton.musthave"), true);
                }
                return new InteractionResultHolder<>(InteractionResult.FAIL, stack);
            }
            return super.m_7203_(level, player, usedHand);
        }

        @Override
        public void m_5551_(ItemStack itemstack, Level level, LivingEntity livingEntity, int timeLeft) {
            if (level.m_5776_()) {
                return;
            }
            // The try/finally makes endHandSignCast run on every path, including an incomplete
            // sequence, a failed cast or an exception, so hand-sign state never carries into the
            // next use.
            try {
                final ItemJutsu.HandSignPlan handSigns = ItemJutsu.getActiveHandSignPlan(itemstack, livingEntity);
                final int elapsedTicks = ItemJutsu.getHandSignElapsedTicks(livingEntity);
                // Releasing before the planned hand signs have all elapsed cancels the cast with
                // no cost, cooldown or XP.
                if (!handSigns.isSequenceComplete(elapsedTicks)) {
                    return;
                }
                // The selected jutsu is captured before execution so the cooldown and XP in
                // finishAddonCast go to the jutsu that was actually cast.
                final ItemJutsu.JutsuEnum selected = getCurrentJutsu(itemstack);
                final float power = this.getPower(itemstack, livingEntity, timeLeft);
                // Only a true result from executeJutsu applies cooldown, sound, XP and the 0.4f
                // player call; a callback returning false leaves the stack untouched.
                if (this.executeJutsu(itemstack, livingEntity, power)) {
                    this.finishAddonCast(level, livingEntity, itemstack, selected);
                    if (livingEntity instanceof Player player) {
                        player.m_36399_(0.4f);
                    }
                }
            } finally {
                ItemJutsu.endHandSignCast(livingEntity);
            }
        }

        /**
         * Sets the jutsu cooldown to the current level time plus its table entry; for example
         * STEEL_SHIELD (index 3) at time 5000 gets 5000 + 1200 = 6200. Math.max stops a negative
         * table entry from producing a cooldown in the past, and the sound pitch varies between
         * 0.95 and 1.05.
         */
        private void finishAddonCast(Level level, LivingEntity livingEntity, ItemStack stack, ItemJutsu.JutsuEnum jutsu) {
            final long cooldown = Math.max(0L, ADDON_COOLDOWNS[jutsu.index]);
            this.setJutsuCooldown(stack, jutsu, level.m_46467_() + cooldown);
            level.m_6263_(null, livingEntity.m_20185_(), livingEntity.m_20186_(), livingEntity.m_20189_(),
                    ModSounds.ACTIVATE_FINISH.get(), SoundSource.PLAYERS, 0.65f,
                    0.95f + livingEntity.m_217043_().m_188501_() * 0.1f);
            this.addCurrentJutsuUseXp(stack, livingEntity);
        }

        /**
         * Applies the same pouch gate as use, so a jutsu cannot be activated by another route
         * while the player lacks the required items.
         */
        @Override
        public InteractionResult canActivateJutsu(ItemStack stack, ItemJutsu.JutsuEnum jutsuIn, Player player) {
            if (!player.m_150110_().f_35937_ && !hasRequiredNaturesOrKg(player)) {
                return InteractionResult.FAIL;
            }
            return super.canActivateJutsu(stack, jutsuIn, player);
        }

        /**
         * No Koton jutsu counts as having baseline mastery, whatever the stack or entity.
         */
        @Override
        protected boolean hasBaselineMastery(ItemStack stack, ItemJutsu.JutsuEnum jutsuIn, @Nullable LivingEntity entity) {
            return false;
        }

        /**
         * The two Koton lines are appended after whatever the base tooltip adds, in gray and dark
         * gray.
         */
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level worldIn, List<Component> tooltip, TooltipFlag flagIn) {
            super.m_7373_(stack, worldIn, tooltip, flagIn);
            tooltip.add(Component.m_237115_("tooltip.koton.musthave").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.koton.phase325").m_130940_(ChatFormatting.DARK_GRAY));
        }

        /**
         * True if the pouch holds KOTON alone, or DOTON together with KATON; for example a pouch
         * with only DOTON returns false.
         */
        private static boolean hasRequiredNaturesOrKg(Player player) {
            return JutsuPouchInventory.hasOwnerMatchingItem(player, ModItems.KOTON.get())
                    || (JutsuPouchInventory.hasOwnerMatchingItem(player, ModItems.DOTON.get())
                    && JutsuPouchInventory.hasOwnerMatchingItem(player, ModItems.KATON.get()));
        }
    }

    /**
     * Shared defaults for the four callbacks: base and max power are both 1.0 with no power-up
     * delay, so power stays fixed unless a subclass overrides these, and no hand signs are
     * required.
     */
    private abstract static class KotonJutsu implements ItemJutsu.IJutsuCallback {
        @Override
        public float getBasePower() {
            return 1.0f;
        }

        @Override
        public float getPowerupDelay() {
            return 0.0f;
        }

        @Override
        public float getMaxPower() {
            return 1.0f;
        }

        @Override
        public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, @Nullable LivingEntity entity) {
            return ItemJutsu.HandSignMode.NONE;
        }
    }

    /**
     * Toggle: casting while active turns the armor off, otherwise it turns on; both outcomes
     * return true and so still trigger the (zero) cooldown and XP.
     */
    private static final class SteelArmor extends KotonJutsu {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity livingEntity, float power) {
            if (livingEntity.m_9236_().m_5776_()) {
                return false;
            }
            // The active flag is read from persistent data, so the toggle state survives as long
            // as that NBT does, independent of the item stack.
            if (isSteelArmorActive(livingEntity)) {
                this.deactivate(livingEntity);
                return true;
            }
            setSteelArmorActive(livingEntity, true);
            // The caster's UUID is stored alongside the flag; deactivate removes it again.
            livingEntity.getPersistentData().m_128362_(ARMOR_OWNER_KEY, livingEntity.m_20148_());
            // Effect duration 999999 with amplifier 2 and both boolean flags false;
            // onKotonLivingTick re-applies it periodically while the armor stays active.
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 999999, 2, false, false));
            KekkeiParticleEffects.kotonAura(livingEntity, 72);
            livingEntity.m_9236_().m_6263_(null, livingEntity.m_20185_(), livingEntity.m_20186_(), livingEntity.m_20189_(),
                    sound(SoundEvents.f_12009_), SoundSource.PLAYERS, 1.0f, 1.2f);
            return true;
        }

        @Override
        public boolean isActivated(LivingEntity livingEntity) {
            return isSteelArmorActive(livingEntity);
        }

        /**
         * Clears the flag, the owner key and two effects together, so a later isSteelArmorActive
         * check sees the armor as fully off.
         */
        @Override
        public void deactivate(LivingEntity livingEntity) {
            setSteelArmorActive(livingEntity, false);
            livingEntity.getPersistentData().m_128473_(ARMOR_OWNER_KEY);
            livingEntity.m_21195_(MobEffects.f_19606_);
            livingEntity.m_21195_(MobEffects.f_19597_);
            KekkeiParticleEffects.kotonImpact(livingEntity, 36);
            livingEntity.m_9236_().m_6263_(null, livingEntity.m_20185_(), livingEntity.m_20186_(), livingEntity.m_20189_(),
                    sound(SoundEvents.f_12009_), SoundSource.PLAYERS, 0.8f, 0.8f);
        }
    }

    /**
     * Raises spikes around the point the caster is looking at; a cast fails unless the 30-block
     * ray hits the upward face of a block.
     */
    private static final class SteelBlades extends KotonJutsu {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity livingEntity, float power) {
            if (livingEntity.m_9236_().m_5776_()) {
                return false;
            }
            final BlockHitResult hit = raycast(livingEntity, 30.0d);
            if (hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82434_() != Direction.UP) {
                return false;
            }
            final Level level = livingEntity.m_9236_();
            final Vec3 base = hit.m_82450_();
            // Blade count is power * 0.5 truncated, at least 5 and at most 150; power 100 gives 50
            // blades and power 300 gives 150.
            int bladeCount = Math.max(5, (int) (power * 0.5f));
            bladeCount = Mth.m_14045_(bladeCount, 5, 150);
            // Spread grows with the square root of the count: 50 blades give 1 + sqrt(50/3), about
            // 5.08, so offsets fall within about ±2.54 blocks on X and Z.
            final float spread = 1.0f + Mth.m_14116_(bladeCount / 3.0f);
            level.m_6263_(null, base.f_82479_, base.f_82480_, base.f_82481_,
                    sound(SoundEvents.f_11669_), SoundSource.BLOCKS, 5.0f, 0.8f + livingEntity.m_217043_().m_188501_() * 0.4f);
            for (int i = 0; i < bladeCount; i++) {
                final Vec3 vec = base.m_82520_((livingEntity.m_217043_().m_188500_() - 0.5d) * spread, 0.0d,
                        (livingEntity.m_217043_().m_188500_() - 0.5d) * spread);
                // Each random point is settled onto nearby ground; points whose column yields no
                // position are skipped, so fewer spikes than bladeCount may be created.
                final BlockPos ground = findAddonStyleGround(level, BlockPos.m_274446_(vec));
                if (ground == null) {
                    continue;
                }
                final float yaw = livingEntity.m_217043_().m_188501_() * 360.0f
                        + (livingEntity.m_217043_().m_188501_() - 0.5f) * 20.0f;
                final float pitch = (livingEntity.m_217043_().m_188501_() - 0.5f) * 24.0f;
                // A spike records owner, dimension as a string and position; tickBladeSpikes
                // handles damage and particles over the following ticks.
                ACTIVE_BLADES.add(new BladeSpike(livingEntity.m_20148_(), level.m_46472_().m_135782_().toString(),
                        Vec3.m_82539_(ground).m_82520_(0.0d, 0.5d, 0.0d), yaw, pitch));
            }
            return true;
        }

        /**
         * Power starts at 0.5, rises after a 15 delay and caps at 300, which is the input range
         * for the blade count above.
         */
        @Override
        public float getBasePower() {
            return 0.5f;
        }

        @Override
        public float getPowerupDelay() {
            return 15.0f;
        }

        @Override
        public float getMaxPower() {
            return 300.0f;
        }
    }

    /**
     * Chooses a volley by power tier: under 15 only kunai, 15 up to 50 only shuriken, 50 up to 89
     * fifteen of each, 89 and above twenty-two of each.
     */
    private static final class SteelProjectile extends KotonJutsu {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity livingEntity, float power) {
            if (livingEntity.m_9236_().m_5776_()) {
                return false;
            }
            if (power < 15.0f) {
                // Power 5 gives 5 / 2 = 2, clamped up to 5 kunai; power 14 gives 7; the clamp caps
                // the count at 12.
                final int kunaiCount = Mth.m_14045_((int) (power / 2.0f), 5, 12);
                for (int i = 0; i < kunaiCount; i++) {
                    spawnKunai(livingEntity, 2.2f, 1.0f, 5.0d, 20.0f, 10.0f);
                }
            } else if (power < 50.0f) {
                // Power 15 gives (int)(-10 / 3) = -3 plus 5 = 2, clamped up to 5; power 49 gives 8
                // + 5 = 13 shuriken.
                final int shurikenCount = Mth.m_14045_((int) ((power - 25.0f) / 3.0f) + 5, 5, 20);
                for (int i = 0; i < shurikenCount; i++) {
                    spawnShuriken(livingEntity, 2.4f, 1.2f, 12.0d, 30.0f, 12.0f);
                }
            } else if (power < 89.0f) {
                for (int i = 0; i < 15; i++) {
                    spawnKunai(livingEntity, 2.8f, 1.8f, 12.0d, 40.0f, 18.0f);
                }
                for (int i = 0; i < 15; i++) {
                    spawnShuriken(livingEntity, 3.0f, 2.0f, 18.0d, 40.0f, 18.0f);
                }
            } else {
                for (int i = 0; i < 22; i++) {
                    spawnKunai(livingEntity, 3.0f, 2.2f, 14.0d, 44.0f, 18.0f);
                }
                for (int i = 0; i < 22; i++) {
                    spawnShuriken(livingEntity, 3.2f, 2.4f, 21.0d, 44.0f, 18.0f);
                }
            }
            KekkeiParticleEffects.kotonAura(livingEntity, 26);
            livingEntity.m_9236_().m_6263_(null, livingEntity.m_20185_(), livingEntity.m_20186_(), livingEntity.m_20189_(),
                    sound(SoundEvents.f_11847_), SoundSource.PLAYERS, 0.9f, 1.25f);
            return true;
        }

        /**
         * Power starts at 5 and caps at 100, so all four tiers are reachable.
         */
        @Override
        public float getBasePower() {
            return 5.0f;
        }

        @Override
        public float getPowerupDelay() {
            return 150.0f;
        }

        @Override
        public float getMaxPower() {
            return 100.0f;
        }
    }

    /**
     * Builds a hollow dome of shield blocks around the caster; each owner has at most one dome at
     * a time.
     */
    private static final class SteelShield extends KotonJutsu {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity livingEntity, float power) {
            if (livingEntity.m_9236_().m_5776_()) {
                return false;
            }
            if (!(livingEntity.m_9236_() instanceof ServerLevel level)) {
                return false;
            }
            // Radius is power * 2 truncated and clamped to 3..30; power 1 gives 2, raised to 3,
            // and the maximum power 15 gives 30.
            int radius = Math.max(3, (int) (power * 2.0f));
            radius = Mth.m_14045_(radius, 3, 30);
            // The previous dome is restored before the new one is painted, so the new dome's
            // originals record real world blocks rather than the old shield blocks.
            final DomeState previous = ACTIVE_DOMES.remove(livingEntity.m_20148_());
            if (previous != null) {
                previous.restore();
            }
            final DomeState dome = new DomeState(level, livingEntity.m_20148_(), livingEntity.m_20183_(), radius);
            // Ground heights are sampled once, before painting, and reused by every later repaint.
            dome.calculateGroundLevels();
            dome.paint();
            ACTIVE_DOMES.put(livingEntity.m_20148_(), dome);
            livingEntity.m_9236_().m_6263_(null, livingEntity.m_20185_(), livingEntity.m_20186_(), livingEntity.m_20189_(),
                    sound(SoundEvents.f_12346_), SoundSource.PLAYERS, 1.0f, 0.65f);
            return true;
        }

        @Override
        public float getBasePower() {
            return 1.0f;
        }

        @Override
        public float getPowerupDelay() {
            return 250.0f;
        }

        @Override
        public float getMaxPower() {
            return 15.0f;
        }
    }

    /**
     * NBT keys in the entity's persistent data; the active flag is synced through ProcedureSync,
     * the owner key is written directly.
     */
    private static final String ARMOR_ACTIVE_KEY = "quavivel:koton_steel_impervious_active";
    private static final String ARMOR_OWNER_KEY = "quavivel:koton_steel_armor_owner";
    /**
     * Keyed by owner UUID, so a second dome by the same caster replaces the first; entries are
     * restored and removed by tickDomes.
     */
    private static final Map<UUID, DomeState> ACTIVE_DOMES = new HashMap<UUID, DomeState>();
    /**
     * Live spikes across all dimensions, advanced and pruned by tickBladeSpikes.
     */
    private static final List<BladeSpike> ACTIVE_BLADES = new ArrayList<BladeSpike>();
    /**
     * Cooldowns indexed by JutsuEnum index: armor and blades 0, projectile 200, shield 1200, each
     * added to the level time value.
     */
    private static final long[] ADDON_COOLDOWNS = new long[] { 0L, 0L, 200L, 1200L };

    /**
     * The two overloads let callers pass either a plain SoundEvent or a Holder, which is unwrapped
     * with m_203334_.
     */
    private static SoundEvent sound(SoundEvent event) { return event; }
    private static SoundEvent sound(Holder<SoundEvent> event) { return event.m_203334_(); }

    /**
     * Null-safe; a missing key reads as false, so entities never touched by the armor count as
     * inactive.
     */
    public static boolean isSteelArmorActive(LivingEntity livingEntity) {
        return livingEntity != null && livingEntity.getPersistentData().m_128471_(ARMOR_ACTIVE_KEY);
    }

    /**
     * Turning off removes the key instead of writing false; both paths go through ProcedureSync so
     * the change is synced along with the local write.
     */
    private static void setSteelArmorActive(LivingEntity livingEntity, boolean active) {
        if (livingEntity == null) {
            return;
        }
        if (active) {
            ProcedureSync.EntityNBTTag.setAndSync(livingEntity, ARMOR_ACTIVE_KEY, true);
        } else {
            ProcedureSync.EntityNBTTag.removeAndSync(livingEntity, ARMOR_ACTIVE_KEY);
        }
    }

    /**
     * Casts from m_20299_(1.0f) along the m_20154_ vector scaled to distance, against block
     * collider shapes and ignoring fluids; the result may be a miss, which callers check by type.
     */
    private static BlockHitResult raycast(LivingEntity livingEntity, double distance) {
        final Vec3 eye = livingEntity.m_20299_(1.0f);
        final Vec3 end = eye.m_82549_(livingEntity.m_20154_().m_82490_(distance));
        return livingEntity.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, livingEntity));
    }

    // Sinks up to three blocks looking for a solid top face, then climbs to the first air block above it.
    @Nullable
    private static BlockPos findAddonStyleGround(Level level, BlockPos start) {
        // A mutable copy is walked so the start position given by the caller is not changed.
        BlockPos.MutableBlockPos pos = start.m_122032_();
        int drops = 0;
        // The downward search stops after three steps or one block above the level's minimum
        // height, whichever comes first.
        while (drops < 3 && pos.m_123342_() > level.m_141937_() + 1
                && !level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
            drops++;
            pos.m_122173_(Direction.DOWN);
        }
        // If the settled position fails the m_46859_ test, it steps up once before the climb.
        if (!level.m_46859_(pos)) {
            pos.m_122173_(Direction.UP);
        }
        // The climb stops one block below the level's height limit, so a column with no passing
        // block ends there.
        while (pos.m_123342_() < level.m_151558_() - 1 && !level.m_46859_(pos)) {
            pos.m_122173_(Direction.UP);
        }
        // Returns an immutable copy, or null when even the top reached fails the test.
        return level.m_46859_(pos) ? pos.m_7949_() : null;
    }

    /**
     * Kunai and shuriken differ only in the entity created; aiming and spawning are shared in
     * shootWithSpread.
     */
    private static void spawnKunai(LivingEntity shooter, float velocity, float inaccuracy, double damage,
                                   float yawSpread, float pitchSpread) {
        final EntityKunaiShuriken projectile = new EntityKunaiShuriken(ModEntities.KUNAI_PROJECTILE.get(),
                shooter, shooter.m_9236_());
        shootWithSpread(projectile, shooter, velocity, inaccuracy, damage, yawSpread, pitchSpread);
    }

    private static void spawnShuriken(LivingEntity shooter, float velocity, float inaccuracy, double damage,
                                      float yawSpread, float pitchSpread) {
        final ItemFumaShuriken.EntityFumaProjectile projectile = new ItemFumaShuriken.EntityFumaProjectile(shooter);
        shootWithSpread(projectile, shooter, velocity, inaccuracy, damage, yawSpread, pitchSpread);
    }

    /**
     * Perturbs the shooter's yaw and pitch by up to half of each spread; yawSpread 20 gives ±10
     * degrees. The projectile then starts 0.45 blocks out along that direction, 0.1 below
     * m_20188_().
     */
    private static void shootWithSpread(AbstractArrow projectile, LivingEntity shooter, float velocity,
                                        float inaccuracy, double damage, float yawSpread, float pitchSpread) {
        final float yaw = shooter.m_146908_() + (shooter.m_217043_().m_188501_() - 0.5f) * yawSpread;
        final float pitch = shooter.m_146909_() + (shooter.m_217043_().m_188501_() - 0.5f) * pitchSpread;
        final Vec3 dir = directionFromRotation(pitch, yaw);
        projectile.m_5602_(shooter);
        projectile.m_6034_(shooter.m_20185_() + dir.f_82479_ * 0.45d,
                shooter.m_20188_() - 0.1d + dir.f_82480_ * 0.45d,
                shooter.m_20189_() + dir.f_82481_ * 0.45d);
        projectile.m_36781_(damage);
        projectile.m_36762_(false);
        // Pickup is disallowed so the volley cannot be collected as items.
        projectile.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        projectile.m_37251_(shooter, pitch, yaw, 0.0f, velocity, inaccuracy);
        // A projectile the level refuses to add is discarded and draws no trail; otherwise a spark
        // line runs from the shooter to 1.5 blocks past the projectile.
        if (!shooter.m_9236_().m_7967_(projectile)) {
            projectile.m_146870_();
            return;
        }
        KekkeiParticleEffects.line(shooter.m_9236_(), new Vec3(shooter.m_20185_(), shooter.m_20188_(), shooter.m_20189_()),
                projectile.m_20182_().m_82549_(dir.m_82490_(1.5d)), Particles.Types.KOTON_SPARK, 0xD8DDE7F0, 6, 8, 8);
    }

    /**
     * Yaw 0 and pitch 0 give yawRad = -90 degrees and the vector (0, 0, -1); pitch -90 gives
     * sin(90 degrees) = 1, pointing straight up. The result is normalized.
     */
    private static Vec3 directionFromRotation(float pitch, float yaw) {
        final double yawRad = Math.toRadians(-yaw - 90.0f);
        final double pitchRad = Math.toRadians(-pitch);
        return new Vec3(Math.cos(yawRad) * Math.cos(pitchRad), Math.sin(pitchRad),
                Math.sin(yawRad) * Math.cos(pitchRad)).m_82541_();
    }

    /**
     * Only players can pass, so an active armor flag on any other entity is dropped by the next
     * living tick.
     */
    private static boolean ownsKoton(LivingEntity livingEntity) {
        return livingEntity instanceof Player player
                && RangedItem.hasRequiredNaturesOrKg(player);
    }

    /**
     * Listener methods are instance methods, so an instance of Hooks has to be registered on the
     * event bus for them to fire.
     */
    public static class Hooks {
        @SubscribeEvent
        public void onKotonLivingTick(LivingEvent.LivingTickEvent event) {
            final LivingEntity livingEntity = event.getEntity();
            if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
                return;
            }
            if (!ItemKoton.isSteelArmorActive(livingEntity)) {
                return;
            }
            // Short-circuit order: chakra is consumed (0.5 per tick) only if the entity passes
            // m_6084_ and still owns Koton. Any failure turns the armor off and strips both
            // effects.
            if (!livingEntity.m_6084_() || !ItemKoton.ownsKoton(livingEntity) || !Chakra.pathway(livingEntity).consume(0.5d)) {
                ItemKoton.setSteelArmorActive(livingEntity, false);
                livingEntity.m_21195_(MobEffects.f_19606_);
                livingEntity.m_21195_(MobEffects.f_19597_);
                KekkeiParticleEffects.kotonImpact(livingEntity, 18);
                return;
            }
            // Re-applies the long effect whenever f_19797_ is a multiple of 20; the aura particles
            // run on multiples of 5.
            if (livingEntity.f_19797_ % 20 == 0) {
                livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 999999, 2, false, false));
            }
            if (livingEntity.f_19797_ % 5 == 0) {
                KekkeiParticleEffects.kotonAura(livingEntity, 8);
            }
        }

        @SubscribeEvent
        public void onKotonLivingHurt(LivingHurtEvent event) {
            final LivingEntity livingEntity = event.getEntity();
            if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
                return;
            }
            if (!ItemKoton.isSteelArmorActive(livingEntity)) {
                return;
            }
            // Any damage to an armored entity is halved, whatever its source; 10 becomes 5.
            event.setAmount(event.getAmount() * 0.5f);
            // About one hit in four plays the clank sound.
            if (livingEntity.m_217043_().m_188501_() < 0.25f) {
                livingEntity.m_9236_().m_6263_(null, livingEntity.m_20185_(), livingEntity.m_20186_(),
                        livingEntity.m_20189_(), sound(SoundEvents.f_12346_), SoundSource.PLAYERS, 0.7f, 1.0f);
            }
        }

        @SubscribeEvent
        public void onKotonServerTick(TickEvent.ServerTickEvent event) {
            // Only the END phase is handled, so spikes and domes advance once per server tick;
            // spikes are handled before domes.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                return;
            }
            ItemKoton.tickBladeSpikes(server);
            ItemKoton.tickDomes(server);
        }
    }

    /**
     * Age is incremented before the check, so a spike is processed at ages 1 through 40 and
     * removed on the next tick, or at once if its dimension is gone.
     */
    private static void tickBladeSpikes(MinecraftServer server) {
        final Iterator<BladeSpike> it = ACTIVE_BLADES.iterator();
        while (it.hasNext()) {
            final BladeSpike spike = it.next();
            final ServerLevel level = findLevel(server, spike.dimension);
            if (level == null || ++spike.age > 40) {
                it.remove();
                continue;
            }
            // Scale grows linearly for the first 10 ticks: age 1 gives 0.2, age 5 gives 1.0, age
            // 10 gives 2.0, then stays at 2.0.
            final float currentScale = spike.age <= 10 ? Mth.m_14036_(2.0f * spike.age / 10.0f, 0.01f, 2.0f) : 2.0f;
            if (spike.age <= 10) {
                // Damage applies only while growing; the box extends 0.75 * scale around the
                // spike, plus one extra block upward.
                final float range = 0.75f * currentScale;
                final AABB aabb = new AABB(spike.pos.f_82479_ - range, spike.pos.f_82480_ - range,
                        spike.pos.f_82481_ - range, spike.pos.f_82479_ + range, spike.pos.f_82480_ + 1.0d + range,
                        spike.pos.f_82481_ + range);
                // The owner and any entity id already in damaged are skipped, so each spike hits a
                // target at most once.
                for (LivingEntity target : level.m_6443_(LivingEntity.class, aabb, ItemJutsu::canTarget)) {
                    if (target.m_20148_().equals(spike.owner) || spike.damaged.contains(target.m_19879_())) {
                        continue;
                    }
                    // If the owner entity cannot be found, the target itself is passed as the
                    // source entity.
                    final Entity shooter = level.m_8791_(spike.owner);
                    // f_19802_ is zeroed before each hit. Damage is 35 * (0.8 + 0.2 * scale), so
                    // age 1 deals 29.4 and age 10 deals 42.
                    target.f_19802_ = 0;
                    target.m_6469_(ItemJutsu.causeJutsuDamage(shooter != null ? shooter : target, shooter),
                            35.0f * (0.8f + currentScale * 0.2f));
                    spike.damaged.add(target.m_19879_());
                }
            }
            // Particles on even ages rise and widen with the current scale.
            if (spike.age % 2 == 0) {
                Particles.spawnParticle(level, Particles.Types.KOTON_SPARK, spike.pos.f_82479_,
                        spike.pos.f_82480_ + currentScale * 0.55d, spike.pos.f_82481_, 10,
                        0.16d * currentScale, 0.30d * currentScale, 0.16d * currentScale,
                        0.0d, 0.03d, 0.0d, 96.0d, 0xD8DDE7F0, 8, 10);
            }
        }
    }

    /**
     * Each dome is restored and removed through the iterator once it passes 200 ticks, its health
     * drops to 0 or less, its level has no server, or its owner is missing or fails m_6084_.
     */
    private static void tickDomes(MinecraftServer server) {
        final Iterator<Map.Entry<UUID, DomeState>> it = ACTIVE_DOMES.entrySet().iterator();
        while (it.hasNext()) {
            final DomeState dome = it.next().getValue();
            if (++dome.tickCount > 200 || dome.health <= 0.0f || dome.level.m_7654_() == null) {
                dome.restore();
                it.remove();
                continue;
            }
            // Repainting every 5 ticks refills shield blocks that have since been removed; new
            // positions join originals through putIfAbsent.
            if (dome.tickCount % 5 == 0) {
                dome.paint();
            }
            final Player owner = dome.level.m_7654_().m_6846_().m_11259_(dome.owner);
            if (owner == null || !owner.m_6084_()) {
                dome.restore();
                it.remove();
                continue;
            }
            // Squared distances are compared to avoid a square root; radius 10 means the owner
            // gets the 40-tick effect within 100 squared blocks of the center block's middle.
            if (owner.m_20275_(dome.center.m_123341_() + 0.5d, dome.center.m_123342_() + 0.5d,
                    dome.center.m_123343_() + 0.5d) <= dome.radius * dome.radius) {
                owner.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, false, false));
            }
        }
    }

    /**
     * Linear scan matching the dimension key string, so spikes store a string rather than holding
     * a level reference; returns null when no level matches.
     */
    @Nullable
    private static ServerLevel findLevel(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_46472_().m_135782_().toString().equals(dimension)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Per-spike state: damaged holds entity int ids already hit, and age starts at 0 and is
     * advanced by tickBladeSpikes.
     */
    private static final class BladeSpike {
        final UUID owner;
        final String dimension;
        final Vec3 pos;
        final float yaw;
        final float pitch;
        final Set<Integer> damaged = new HashSet<Integer>();
        int age;

        BladeSpike(UUID owner, String dimension, Vec3 pos, float yaw, float pitch) {
            this.owner = owner;
            this.dimension = dimension;
            this.pos = pos;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    /**
     * Per-dome state: originals maps each replaced position to its state before the first paint,
     * and groundLevels is a flat (2r+1)^2 array of column heights.
     */
    private static final class DomeState {
        final ServerLevel level;
        final UUID owner;
        final BlockPos center;
        final int radius;
        final Map<BlockPos, BlockState> originals = new HashMap<BlockPos, BlockState>();
        int[] groundLevels;
        int tickCount;
        float health = 500.0f;

        DomeState(ServerLevel level, UUID owner, BlockPos center, int radius) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            this.radius = radius;
        }

        /**
         * The index is x-major: for radius 3 the width is 7, so (-3, -3) maps to 0, (0, 0) to 3 *
         * 7 + 3 = 24 and (3, 3) to 48, the last slot.
         */
        void calculateGroundLevels() {
            final int size = (radius * 2 + 1) * (radius * 2 + 1);
            groundLevels = new int[size];
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    final int index = (x + radius) * (radius * 2 + 1) + (z + radius);
                    groundLevels[index] = findGroundLevel(center.m_7918_(x, 0, z));
                }
            }
        }

        /**
         * Returns the lowest Y a dome layer can use in this column. It first searches from the
         * center's Y down 10 blocks for a ground block with a replaceable block above, then up to
         * 5 above the center, and falls back to the center's Y. Only start's X and Z are used.
         */
        int findGroundLevel(BlockPos start) {
            for (int y = center.m_123342_(); y >= center.m_123342_() - 10; y--) {
                final BlockPos check = new BlockPos(start.m_123341_(), y, start.m_123343_());
                if (isDomeGround(level, check) && isReplaceableForDome(level, check.m_7494_())) {
                    return y + 1;
                }
            }
            for (int y = center.m_123342_() + 1; y <= center.m_123342_() + 5; y++) {
                final BlockPos check = new BlockPos(start.m_123341_(), y - 1, start.m_123343_());
                if (isDomeGround(level, check) && isReplaceableForDome(level, check.m_7494_())) {
                    return y;
                }
            }
            return center.m_123342_();
        }

        /**
         * Paints only columns inside the circle, and cells whose 3D distance lies between radius -
         * 1.2 and radius, giving a thin shell. For r = 10, a column 6 away gets height sqrt(1 -
         * 0.36) * 10 = 8. The y in the distance is measured from that column's ground, not from
         * the center.
         */
        void paint() {
            if (groundLevels == null) {
                calculateGroundLevels();
            }
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    final double horizontalDist = Math.sqrt(x * x + z * z);
                    if (horizontalDist > radius) {
                        continue;
                    }
                    final int index = (x + radius) * (radius * 2 + 1) + (z + radius);
                    final int groundY = groundLevels[index];
                    final double normalized = horizontalDist / radius;
                    final int domeHeight = (int) (Math.sqrt(Math.max(0.0d, 1.0d - normalized * normalized)) * radius);
                    for (int y = 0; y <= domeHeight; y++) {
                        final BlockPos pos = new BlockPos(center.m_123341_() + x, groundY + y, center.m_123343_() + z);
                        final double dist = Math.sqrt(x * x + y * y + z * z);
                        if (dist > radius || dist < radius - 1.2d || !isReplaceableForDome(level, pos)) {
                            continue;
                        }
                        // putIfAbsent keeps the first recorded state, so repaints never overwrite
                        // an original with a shield block; non-replaceable cells are left alone.
                        originals.putIfAbsent(pos.m_7949_(), level.m_8055_(pos));
                        level.m_7731_(pos, ModBlocks.STEEL_SHIELD_BLOCK.get().m_49966_(), 3);
                    }
                }
            }
        }

        /**
         * Only positions still holding a shield block are put back, so anything changed since
         * painting stays as it is. Clearing originals makes a second restore do nothing.
         */
        void restore() {
            for (Map.Entry<BlockPos, BlockState> e : originals.entrySet()) {
                if (level.m_8055_(e.getKey()).m_60713_(ModBlocks.STEEL_SHIELD_BLOCK.get())) {
                    level.m_7731_(e.getKey(), e.getValue(), 3);
                }
            }
            originals.clear();
        }
    }

    /**
     * Ground is a non-empty, non-replaceable block that passes the m_60783_ check for its up face.
     */
    private static boolean isDomeGround(Level level, BlockPos pos) {
        final BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && !isReplaceableForDome(level, pos) && state.m_60783_(level, pos, Direction.UP);
    }

    /**
     * Replaceable means the m_60795_ check, a fluid state failing m_76178_, one of the listed
     * blocks, any BushBlock, or an empty collision shape from m_60812_; the dome may overwrite all
     * of these.
     */
    private static boolean isReplaceableForDome(Level level, BlockPos pos) {
        final BlockState state = level.m_8055_(pos);
        return state.m_60795_()
                || !state.m_60819_().m_76178_()
                || state.m_60713_(Blocks.f_50034_)
                || state.m_60713_(Blocks.f_50359_)
                || state.m_60713_(Blocks.f_50035_)
                || state.m_60713_(Blocks.f_50360_)
                || state.m_60713_(Blocks.f_50191_)
                || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50036_)
                || state.m_60713_(Blocks.f_50037_)
                || state.m_60713_(Blocks.f_50038_)
                || state.m_60713_(Blocks.f_50575_)
                || state.m_60713_(Blocks.f_50576_)
                || state.m_60734_() instanceof BushBlock
                || state.m_60812_(level, pos).m_83281_();
    }

    /**
     * The first argument, 0 through 3, is the index used for ADDON_COOLDOWNS and
     * defaultCooldownMap, so any reordering must keep them in step.
     */
    public static final ItemJutsu.JutsuEnum STEEL_ARMOR = new ItemJutsu.JutsuEnum(0, "steel_armor", 'A', 250, 750d, new SteelArmor());
    public static final ItemJutsu.JutsuEnum STEEL_BLADES = new ItemJutsu.JutsuEnum(1, "steel_blades", 'B', 200, 75d, new SteelBlades());
    public static final ItemJutsu.JutsuEnum STEEL_PROJECTILE = new ItemJutsu.JutsuEnum(2, "steel_projectile", 'D', 100, 25d, new SteelProjectile());
    public static final ItemJutsu.JutsuEnum STEEL_SHIELD = new ItemJutsu.JutsuEnum(3, "steel_shield", 'B', 200, 450d, new SteelShield());
}
