/*
 * Implements a Meiton item with two jutsu. Inhaling Maw removes nearby projectile-like entities
 * and drains chakra from nearby ninja players, banking the gain as StoredEnergy in the stack's
 * NBT. Judgment spends all of that energy to queue a JudgmentBeamState in the shared static
 * ACTIVE_BEAMS list. The Hooks server-tick handler then advances each queued beam, finding the
 * shooter again by UUID, lengthening the beam and damaging entities along it until it expires.
 * RangedItem allows use only when a Meiton or Inton item is in the owner's pouch, and applies a
 * per-jutsu cooldown after each successful cast.
 */
package net.quavivel.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.PlayerTracker;
import net.quavivel.fx.KekkeiParticleEffects;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;

public final class ItemMeiton {
    /**
     * NBT key shared by getStoredEnergy, consumeStoredEnergy and addStoredEnergy; readers treat a
     * negative value as 0 and addStoredEnergy caps writes at ENERGY_CAP.
     */
    private static final String STORED_ENERGY_KEY = "StoredEnergy";
    /**
     * Indexed by JutsuEnum.index, so 900 applies to INHALING_MAW (index 0) and 1200 to JUDGMENT
     * (index 1); finishAddonCast adds the entry to the level's game time.
     */
    private static final long[] ADDON_COOLDOWNS = {900L, 1200L};
    private static final int ENERGY_CAP = 10000;
    /**
     * Energy banked for each absorbed projectile; three absorbed projectiles in one cast give 150.
     */
    private static final int PROJECTILE_ENERGY = 50;
    /**
     * Minimum stored energy needed before Inhaling Maw may drain enemy players; it is checked
     * against the value read once before the absorb loop.
     */
    private static final int ENEMY_DRAIN_COST_GATE = 50;
    /**
     * Upper bound on chakra taken from one enemy per cast; the energy gained is the drained amount
     * truncated to an int.
     */
    private static final int ENEMY_CHAKRA_DRAIN = 12;
    /**
     * Class names that isAbsorbableJutsu rejects before any other rule, so EntityChidori is not
     * absorbed even though its name contains the keyword "chidori".
     */
    private static final Set<String> STRONG_JUTSU_CLASSNAMES = strongJutsuClassNames();
    /**
     * Live beams: Judgment.createJutsu appends to this list, and only Hooks.onMeitonServerTick
     * advances and removes entries.
     */
    private static final List<JudgmentBeamState> ACTIVE_BEAMS = new ArrayList<>();

    /**
     * Both overloads yield a SoundEvent, so call sites can pass either a plain SoundEvent or a
     * Holder, which is unwrapped.
     */
    private static SoundEvent sound(SoundEvent event) {
        return event;
    }

    private static SoundEvent sound(Holder<SoundEvent> event) {
        return event.m_203334_();
    }

    private ItemMeiton() {
    }

    /**
     * Event subscriber that drives every queued Judgment beam once per server tick; since the
     * handler is an instance method, beams only progress while an instance is registered on the
     * event bus.
     */
    public static class Hooks {
        /**
         * Runs only in the END phase, so each beam advances once per tick, and returns at once
         * when no beam is queued.
         */
        @SubscribeEvent
        public void onMeitonServerTick(TickEvent.ServerTickEvent event) {
            if (event.phase != TickEvent.Phase.END || ACTIVE_BEAMS.isEmpty()) {
                return;
            }
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                return;
            }
            // An explicit Iterator is used so finished beams can be removed during the loop
            // without a ConcurrentModificationException.
            Iterator<JudgmentBeamState> iterator = ACTIVE_BEAMS.iterator();
            while (iterator.hasNext()) {
                JudgmentBeamState beam = iterator.next();
                ServerLevel level = findLevel(server, beam.dimension);
                // ticksAlive is incremented before the test, so a beam lives through ticks 1 to
                // 120 and is dropped when the count reaches 121; it is also dropped when its
                // dimension can no longer be found.
                if (level == null || ++beam.ticksAlive > 120) {
                    iterator.remove();
                    continue;
                }
                // The shooter is looked up by UUID on every tick; if it is gone or not alive, the
                // beam ends immediately.
                Entity shooterEntity = level.m_8791_(beam.shooter);
                if (!(shooterEntity instanceof LivingEntity shooter) || !shooter.m_6084_()) {
                    iterator.remove();
                    continue;
                }

                // The beam extends to full length over the first 20 ticks before it starts dealing damage.
                Vec3 start = new Vec3(shooter.m_20185_(), shooter.m_20188_(), shooter.m_20189_());
                // Start and direction are recomputed each tick from the shooter's current position
                // and facing, so the beam follows where the shooter looks.
                Vec3 dir = shooter.m_20154_().m_82541_();
                // Example: at tick 10 progress is 0.5 and the beam is 40 blocks long; from tick 20
                // onward it stays at 80 blocks.
                float progress = Math.min(1.0F, beam.ticksAlive / 20.0F);
                float beamLength = 80.0F * progress;
                Vec3 end = start.m_82549_(dir.m_82490_(beamLength));

                // Damage starts at tick 21, so a beam deals damage on at most 100 ticks (21
                // through 120).
                if (beam.ticksAlive > 20) {
                    dealBeamDamage(level, shooter, start, end, beamLength, beam.damage);
                }

                // Particles are drawn on even ticks only, which halves their rate.
                if (beam.ticksAlive % 2 == 0) {
                    KekkeiParticleEffects.line(level, start, end, Particles.Types.MEITON_DARK,
                            0x982B0B54, 14, 18, 60);
                }
            }
        }
    }

    /**
     * Indices 0 and 1 also select the matching entries in ADDON_COOLDOWNS and defaultCooldownMap.
     */
    public static final ItemJutsu.JutsuEnum INHALING_MAW =
            new ItemJutsu.JutsuEnum(0, "inhaling_maw", 'A', 250, 700D, new InhalingMaw());
    public static final ItemJutsu.JutsuEnum JUDGMENT =
            new ItemJutsu.JutsuEnum(1, "judgment", 'S', 400, 2500D, new Judgment());

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.MEITON, INHALING_MAW, JUDGMENT);
            // Both default cooldown entries are zeroed; the cooldown actually set after a cast
            // comes from ADDON_COOLDOWNS in finishAddonCast.
            this.defaultCooldownMap[INHALING_MAW.index] = 0L;
            this.defaultCooldownMap[JUDGMENT.index] = 0L;
        }

        /**
         * Refuses use unless the player's f_35937_ ability flag is set or a Meiton or Inton item
         * is in the owner's pouch; the refusal message is sent only when level.m_5776_() is false.
         * Otherwise the base item's use logic runs.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (!player.m_150110_().f_35937_ && !hasRequiredNaturesOrKg(player)) {
                if (!level.m_5776_()) {
                    player.m_5661_(Component.m_237115_("tooltip.meiton.musthave"), true);
                }
                return new InteractionResultHolder<>(InteractionResult.FAIL, stack);
            }
            return super.m_7203_(level, player, hand);
        }

        /**
         * On release, runs the selected jutsu; only when it reports success are the cooldown,
         * sound and XP applied and m_36399_(0.4F) called on a player.
         */
        @Override
        public void m_5551_(ItemStack itemstack, net.minecraft.world.level.Level level, LivingEntity entity, int timeLeft) {
            if (level.m_5776_()) {
                return;
            }
            try {
                // The jutsu is captured before execution, and finishAddonCast sets the cooldown
                // for this captured jutsu.
                ItemJutsu.JutsuEnum selected = getCurrentJutsu(itemstack);
                float power = getPower(itemstack, entity, timeLeft);
                if (executeJutsu(itemstack, entity, power)) {
                    finishAddonCast(level, entity, itemstack, selected);
                    if (entity instanceof Player p) p.m_36399_(0.4F);
                }
            } finally {
                ItemJutsu.endHandSignCast(entity);
            }
        }

        /**
         * The cooldown is stored as an absolute time, current game time plus the ADDON_COOLDOWNS
         * entry (900 ticks later for Inhaling Maw); Math.max keeps a negative entry from
         * shortening it.
         */
        private void finishAddonCast(net.minecraft.world.level.Level level, LivingEntity entity, ItemStack stack, ItemJutsu.JutsuEnum jutsu) {
            long cooldown = Math.max(0L, ADDON_COOLDOWNS[jutsu.index]);
            this.setJutsuCooldown(stack, jutsu, level.m_46467_() + cooldown);
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.ACTIVATE_FINISH.get(), SoundSource.PLAYERS, 0.65F,
                    0.95F + entity.m_217043_().m_188501_() * 0.1F);
            this.addCurrentJutsuUseXp(stack, entity);
        }

        /**
         * Applies the same requirement as m_7203_ but without a message; the base check runs only
         * for a flagged player or one with a Meiton or Inton item.
         */
        @Override
        public InteractionResult canActivateJutsu(ItemStack stack, ItemJutsu.JutsuEnum jutsuIn, Player player) {
            if (player.m_150110_().f_35937_ || hasRequiredNaturesOrKg(player)) {
                return super.canActivateJutsu(stack, jutsuIn, player);
            }
            return InteractionResult.FAIL;
        }

        /**
         * Returns false for every jutsu and entity, so this item never reports baseline mastery.
         */
        @Override
        protected boolean hasBaselineMastery(ItemStack stack, ItemJutsu.JutsuEnum jutsuIn, @Nullable LivingEntity entity) {
            return false;
        }

        /**
         * After the base tooltip, adds the requirement line, the current stored energy from
         * getStoredEnergy, and a fixed phase line.
         */
        @Override
        public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level, List<Component> tooltip, TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_("tooltip.meiton.musthave").m_130940_(ChatFormatting.DARK_PURPLE));
            tooltip.add(Component.m_237110_("tooltip.meiton.energy", getStoredEnergy(stack)).m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237115_("tooltip.meiton.phase325").m_130940_(ChatFormatting.DARK_GRAY));
        }

        /**
         * Checks the owner's jutsu pouch for either a Meiton or an Inton item; either one is
         * enough.
         */
        private static boolean hasRequiredNaturesOrKg(Player player) {
            return JutsuPouchInventory.hasOwnerMatchingItem(player, ModItems.MEITON.get())
                    || JutsuPouchInventory.hasOwnerMatchingItem(player, ModItems.INTON.get());
        }
    }

    /**
     * Returns 0 for a null or empty stack or one without a tag, and treats a negative stored value
     * as 0.
     */
    public static int getStoredEnergy(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
            return 0;
        }
        return Math.max(0, stack.m_41783_().m_128451_(STORED_ENERGY_KEY));
    }

    /**
     * All-or-nothing: returns false and leaves the tag unchanged when the stack has no tag, the
     * amount is not positive, or too little is stored. With 120 stored, consuming 50 leaves 70,
     * while consuming 200 fails.
     */
    public static boolean consumeStoredEnergy(ItemStack stack, int amount) {
        if (stack == null || stack.m_41619_() || amount <= 0 || !stack.m_41782_()) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        int stored = Math.max(0, tag.m_128451_(STORED_ENERGY_KEY));
        if (stored < amount) {
            return false;
        }
        tag.m_128405_(STORED_ENERGY_KEY, stored - amount);
        return true;
    }

    /**
     * Unlike consumeStoredEnergy, this creates the tag when it is missing; non-positive amounts
     * are ignored.
     */
    public static void addStoredEnergy(ItemStack stack, int amount) {
        if (stack == null || stack.m_41619_() || amount <= 0) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        int stored = Math.max(0, tag.m_128451_(STORED_ENERGY_KEY));
        // Caps the total at ENERGY_CAP: with 9980 stored, adding 50 stores 10000.
        tag.m_128405_(STORED_ENERGY_KEY, Math.min(ENERGY_CAP, stored + amount));
    }

    /**
     * Shared callback base for both Meiton jutsu: base and max power are both 1, there is no
     * power-up delay, and no hand signs are required.
     */
    private static abstract class MeitonJutsu implements ItemJutsu.IJutsuCallback {
        @Override
        public float getBasePower() { return 1.0F; }

        @Override
        public float getPowerupDelay() { return 0.0F; }

        @Override
        public float getMaxPower() { return 1.0F; }

        @Override
        public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, @Nullable LivingEntity entity) {
            return ItemJutsu.HandSignMode.NONE;
        }
    }

    /**
     * Returns false at once when level.m_5776_() is true. Otherwise it returns true even when
     * nothing was absorbed, so the cooldown still applies.
     */
    private static final class InhalingMaw extends MeitonJutsu {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            net.minecraft.world.level.Level level = entity.m_9236_();
            if (level.m_5776_()) {
                return false;
            }

            // The search box is 8 blocks wide in x and z and 4 blocks tall, centred on the caster.
            double radius = 4.0D;
            AABB box = new AABB(
                    entity.m_20185_() - radius, entity.m_20186_() - 2.0D, entity.m_20189_() - radius,
                    entity.m_20185_() + radius, entity.m_20186_() + 2.0D, entity.m_20189_() + radius);
            List<Entity> entities = level.m_6249_(entity, box, e -> e != entity && e != null && e.m_6084_());

            // Energy is read once before the loop, so projectiles absorbed in this cast don't
            // count toward ENEMY_DRAIN_COST_GATE, and draining enemies doesn't spend stored
            // energy.
            int currentEnergy = getStoredEnergy(stack);
            int totalEnergyAbsorbed = 0;
            int numJutsuAbsorbed = 0;

            for (Entity candidate : entities) {
                // Each projectile-like entity is discarded outright, adding PROJECTILE_ENERGY to
                // the stack and 10 chakra to the caster's pathway.
                if (isAbsorbableJutsu(candidate)) {
                    totalEnergyAbsorbed += PROJECTILE_ENERGY;
                    numJutsuAbsorbed++;
                    KekkeiParticleEffects.meitonImpact(candidate, 28);
                    candidate.m_146870_();
                    Chakra.pathway(entity).add(10D);
                } else if (candidate instanceof Player target
                        && isEnemyNinja(entity, target)
                        && currentEnergy >= ENEMY_DRAIN_COST_GATE) {
                    // The drain is the smaller of ENEMY_CHAKRA_DRAIN and the target's chakra, with
                    // negative chakra treated as 0. A target with 7.6 chakra loses 7.6, and the
                    // stack gains 7.
                    double drained = Math.min(ENEMY_CHAKRA_DRAIN, Math.max(0.0D, Chakra.pathway(target).getAmount()));
                    // Amounts of 0.05 or less are skipped, and the debuffs and particles apply
                    // only when the consume call succeeds.
                    if (drained > 0.05D && Chakra.pathway(target).consume(drained)) {
                        totalEnergyAbsorbed += (int) drained;
                        applyDebuffs(target);
                        KekkeiParticleEffects.meitonLine(entity, target);
                        KekkeiParticleEffects.meitonImpact(target, 22);
                    }
                }
            }

            // Energy is banked once after the loop; the message reports the total gained, the
            // number of absorbed projectiles and the capped new total.
            if (totalEnergyAbsorbed > 0) {
                addStoredEnergy(stack, totalEnergyAbsorbed);
                if (entity instanceof Player player) {
                    player.m_5661_(Component.m_237110_("chattext.meiton.absorbed",
                            totalEnergyAbsorbed, numJutsuAbsorbed, getStoredEnergy(stack)), true);
                }
            } else if (entity instanceof Player player) {
                player.m_5661_(Component.m_237115_("chattext.meiton.absorbed_none"), true);
            }

            // The aura and sound play on every cast that passes the level check, including one
            // that absorbed nothing.
            KekkeiParticleEffects.meitonAura(entity, 64);
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    sound(SoundEvents.f_12376_), SoundSource.PLAYERS, 1.5F, 0.5F + level.f_46441_.m_188501_() * 0.3F);
            return true;
        }
    }

    /**
     * Spends all stored energy to queue one beam, whose damage is fixed at cast time.
     */
    private static final class Judgment extends MeitonJutsu {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            net.minecraft.world.level.Level level = entity.m_9236_();
            if (level.m_5776_()) {
                return false;
            }
            if (!(level instanceof ServerLevel serverLevel)) {
                return false;
            }

            // With no stored energy the cast fails, so RangedItem applies no cooldown.
            int storedEnergy = getStoredEnergy(stack);
            if (storedEnergy <= 0) {
                if (entity instanceof Player player) {
                    player.m_5661_(Component.m_237115_("chattext.meiton.no_absorbed_chakra"), true);
                }
                return false;
            }

            // Damage is 0.05 per energy point. For example, 1000 energy gives 50, which
            // dealBeamDamage turns into 5 per damaging tick, up to 500 over the beam's 100
            // damaging ticks.
            float finalDamage = storedEnergy * 0.05F;
            // The beam records the dimension as an id string and the caster as a UUID, so the tick
            // handler finds both again on each tick instead of keeping entity references.
            ACTIVE_BEAMS.add(new JudgmentBeamState(serverLevel.m_46472_().m_135782_().toString(),
                    entity.m_20148_(), finalDamage));
            // Consumes exactly the amount just read, leaving the stack with no energy.
            consumeStoredEnergy(stack, storedEnergy);

            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    sound(SoundEvents.f_215771_), SoundSource.PLAYERS, 2.0F,
                    0.8F + level.f_46441_.m_188501_() * 0.4F);
            return true;
        }
    }

    /**
     * Decides whether Inhaling Maw may remove an entity; the rules are tried in order and the
     * first one that matches decides.
     */
    private static boolean isAbsorbableJutsu(Entity entity) {
        if (entity == null) {
            return false;
        }
        // Both names are checked because a nested class has a simple name such as "EC" while its
        // binary-name tail is "EntityLimboClone$EC".
        String simple = entity.getClass().getSimpleName();
        String binary = entity.getClass().getName();
        binary = binary.substring(binary.lastIndexOf('.') + 1);
        if (STRONG_JUTSU_CLASSNAMES.contains(simple) || STRONG_JUTSU_CLASSNAMES.contains(binary)) {
            return false;
        }
        // Names are lower-cased with Locale.ROOT so that keyword matching doesn't depend on the
        // default locale.
        String className = simple.toLowerCase(Locale.ROOT);
        String fullName = entity.getClass().getName().toLowerCase(Locale.ROOT);

        // Any ItemJutsu.IJutsu entity, arrow, fireball or throwable, and any Projectile with a
        // non-null m_19749_(), is absorbable.
        if (entity instanceof ItemJutsu.IJutsu) {
            return true;
        }
        if (entity instanceof AbstractArrow
                || entity instanceof Fireball
                || entity instanceof ThrowableProjectile) {
            return true;
        }
        if (entity instanceof Projectile projectile && projectile.m_19749_() != null) {
            return true;
        }
        // Classes whose simple name ends in "EC" are accepted.
        if (simple.endsWith("EC") || simple.endsWith("$EC")) {
            return true;
        }
        // Any remaining class in the net.minecraft. package is rejected before keyword matching.
        if (fullName.startsWith("net.minecraft.")) {
            return false;
        }
        // Fall back to matching class names against common jutsu keywords.
        String[] keywords = {"jutsu", "projectile", "rasengan", "chidori", "c1", "c2", "c3", "spikes", "release",
                "shuriken", "bomb", "fireball", "dragon", "bullet", "disruption", "wave", "arrow",
                "orb", "flower", "phoenix", "sand", "water", "wind", "lightning", "mud", "bone", "ice",
                "laser", "melting", "lava", "ash", "false", "clone", "sandwich", "chakra", "mist", "earth",
                "steel", "spears", "storm", "great", "shadow", "explosive", "rock", "cloud", "imitation",
                "kagebunshin", "beam", "entitylasercircus"};
        // Keywords are matched as substrings of the lower-cased simple name or full name, package
        // included, so a class in a package containing "jutsu" matches whatever its own name is.
        for (String key : keywords) {
            if (className.contains(key) || fullName.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A target counts as an enemy when it is not the caster (compared by UUID) and
     * PlayerTracker.isNinja reports it as a ninja; no team check is made.
     */
    private static boolean isEnemyNinja(LivingEntity caster, Player target) {
        return caster != null
                && target != null
                && !caster.m_20148_().equals(target.m_20148_())
                && PlayerTracker.isNinja(target);
    }

    /**
     * Applies f_19613_ for 100 ticks at amplifier 2 and f_19597_ for 60 ticks at amplifier 1, both
     * with the two trailing flags false.
     */
    private static void applyDebuffs(LivingEntity target) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 2, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false));
    }

    /**
     * Per-beam state; only ticksAlive changes after construction.
     */
    private static final class JudgmentBeamState {
        final String dimension;
        final UUID shooter;
        final float damage;
        /**
         * Starts at 0 and is incremented at the start of each tick the beam is processed.
         */
        int ticksAlive;

        JudgmentBeamState(String dimension, UUID shooter, float damage) {
            this.dimension = dimension;
            this.shooter = shooter;
            this.damage = damage;
        }
    }

    /**
     * Samples evenly spaced points along the beam and damages each living entity inside a cube
     * around any sample point, at most once per call.
     */
    private static void dealBeamDamage(ServerLevel level, LivingEntity shooter, Vec3 start, Vec3 end, float beamLength, float damage) {
        // Example: a full 80-block beam gives 81 steps, which means 82 sample points about 0.99
        // blocks apart.
        int steps = Math.max(1, (int) beamLength + 1);
        double beamWidth = 2.0D;
        // Each damaging tick deals a tenth of the cast damage (damage / 20 * 2).
        float tickDamage = damage / 20.0F * 2.0F;
        // Holds the entity ids hit in this call; neighbouring 4-block cubes overlap, so without
        // this set one entity could be hit several times per tick.
        Set<Integer> hitThisTick = new HashSet<>();

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / (double) steps;
            Vec3 pos = start.m_82549_(end.m_82546_(start).m_82490_(t));
            AABB aabb = new AABB(
                    pos.f_82479_ - beamWidth, pos.f_82480_ - beamWidth, pos.f_82481_ - beamWidth,
                    pos.f_82479_ + beamWidth, pos.f_82480_ + beamWidth, pos.f_82481_ + beamWidth);
            // Targets exclude the shooter and any entity that ItemJutsu.canTarget rejects.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, aabb,
                    e -> e != shooter && ItemJutsu.canTarget(e))) {
                if (!hitThisTick.add(target.m_19879_())) {
                    continue;
                }
                target.f_19802_ = 0;
                target.m_6469_(ItemJutsu.causeJutsuDamage(shooter, shooter), tickDamage);
            }
        }
    }

    /**
     * Scans every server level for a matching dimension id string and returns null if none
     * matches, which ends the beam.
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
     * Builds the fixed set behind STRONG_JUTSU_CLASSNAMES; entries must match a simple name or a
     * binary-name tail exactly.
     */
    private static Set<String> strongJutsuClassNames() {
        Set<String> set = new HashSet<>();
        String[] names = {
                "EntitySealing", "EntitySealingChains", "EntityShieldBase", "EntityKirin", "EntityChidori",
                "EntityRasenshuriken", "EntityC4", "EntityChibakuTenseiBall", "EntityEnma",
                "EntityEightTails", "EntityFourTails", "EntityThreeTails", "EntityFiveTails", "EntitySixTails",
                "EntitySevenTails", "EntityNineTails", "EntityOneTails", "EntityTwoTails", "EntityTenTails",
                "EntityGedoStatue", "EntityPretaShield", "EntityTailedBeast", "EntitySusanooSkeleton",
                "EntitySusanooWinged", "EntitySusanooClothed", "EntityBuddha1000", "EntityTruthSeekingOrb",
                "EntityTruthSeekerBall", "EntityWoodGolem", "EntityLimboClone", "EntityLimboClone$EC",
                "EntityShadowlessFlight", "EntitySteelImperviousArmor", "EntityJudgmentBeam", "EntityTornado",
                "EntityHaku", "EntityHidan", "EntityGaara", "EntityGamabunta", "EntityGamarinsho", "EntityIrukaSensei",
                "EntityItachi", "EntityKakashi", "EntityKakuzu", "EntityKankuro", "EntityKingOfHell",
                "EntityKisameHoshigaki", "EntityNinjaMob", "EntityNinjaMerchant", "EntityNinjaIwa",
                "EntityNinjaKiri", "EntityNinjaKonoha", "EntityNinjaKumo", "EntityNinjaMightGuy", "EntityNinjaSuna",
                "EntitySakuraHaruno", "EntitySasori", "EntitySlug", "EntitySnake", "EntitySnake8Heads",
                "EntityTemari", "EntityTenten", "EntityZabuzaMomchi", "EntityMudDoll", "EntityWindColumn"
        };
        Collections.addAll(set, names);
        return set;
    }
}
