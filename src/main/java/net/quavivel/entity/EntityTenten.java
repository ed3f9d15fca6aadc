/*
 * Defines Tenten, a merchant mob whose trades, team membership, spawn limit and combat hooks are
 * tied into the NYDO-AI runtime. The nested EntityCustom owns one NYDOAIRuntime. m_8024_ hands it
 * to NYDOAIGlobalBrains each tick, m_6469_ feeds it damage, m_7380_ and m_7378_ save and load it
 * with the level's m_46467_ value, and m_142687_ clears its volatile state. The runtime calls back
 * through the NYDONinjaAIHost methods to pick targets, spend chakra and cast. The only jutsu those
 * methods accept is the TENTEN_SHURIKEN_ID one, which nydoAITryCastJutsu turns into a
 * throwShuriken call. While she is trading, jutsu and execution are blocked.
 */
package net.quavivel.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIFactionMember;
import net.quavivel.ai.NYDOAIGlobalBrains;
import net.quavivel.ai.NYDOAIIdleLookGoal;
import net.quavivel.ai.NYDOAIIdleStrollGoal;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPreset;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.ai.NYDOAIRuntime;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.shop.NinjaShopType;

/**
 * Tenten: a Konoha weapon merchant who also fights through the NYDO-AI combat loop,
 * using taijutsu and thrown shuriken.
 */
public class EntityTenten {
    public static final int ENTITYID = 170;
    public static final int ENTITYID_RANGED = 171;

    private EntityTenten() {
    }

    /**
     * Spawn placement check for Tenten.
     */
    public static boolean checkTentenSpawnRules(EntityType<EntityCustom> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Delegates unchanged to Mob.m_217057_, so Tenten adds no placement rule of her own; the
        // extra per-area cap lives in m_5545_.
        return Mob.m_217057_(type, level, spawnType, pos, random);
    }

    /**
     * Tenten merchant entity; joins Team Konoha and is driven by the shared ninja AI.
     */
    public static class EntityCustom extends EntityNinjaMerchant.Base implements RangedAttackMob, NYDONinjaAIHost {
        /**
         * One runtime per entity, built from NYDOAIProfiles.NINJA_STANDARD; it holds AI state
         * between ticks and is written to and read from the entity's tag by m_7380_ and m_7378_.
         */
        private final NYDOAIRuntime nydoAIRuntime = new NYDOAIRuntime(NYDOAIProfiles.NINJA_STANDARD);

        static {
            // Runs once when the class initialises; the contains check keeps the TeamKonoha list
            // free of a duplicate entry, and m_7307_ reads this list to treat other members as
            // allies.
            if (!EntityNinjaMob.TeamKonoha.contains(EntityCustom.class)) {
                EntityNinjaMob.TeamKonoha.add(EntityCustom.class);
            }
        }

        public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
            // Passes 60 and the TENTEN preset's chakra capacity to the merchant base;
            // nydoAICombatPreset returns this same preset.
            super(type, world, 60,
                    NYDOAINinjaPresets.TENTEN.chakraCapacity());
            // Calls m_21409_ with 0.0f for every EquipmentSlot value, so any slot in the enum is
            // covered without listing it here.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                this.m_21409_(slot, 0.0f);
            }
        }

        public static AttributeSupplier.Builder createAttributes() {
            // Starts from the ninja mob attribute set and overrides two attributes with 0.3 and
            // 3.0.
            return EntityNinjaMob.Base.createAttributes().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 3.0);
        }

        @Override
        public Map<EntityNinjaMerchant.TradeLevel, MerchantOffers> getTrades() {
            // A new map is built on every call, so callers never share one instance; only COMMON
            // and UNCOMMON are filled, so any other TradeLevel key is absent and EnumMap.get
            // returns null for it.
            Map<EntityNinjaMerchant.TradeLevel, MerchantOffers> map = new EnumMap<>(EntityNinjaMerchant.TradeLevel.class);
            MerchantOffers common = new MerchantOffers();
            // Each common offer costs 2 of the price item set in offer(); for example, 2 buys a
            // stack of 24 shuriken.
            common.add(offer(2, new ItemStack(ModItems.SHURIKEN.get(), 24)));
            common.add(offer(2, new ItemStack(ModItems.KUNAI.get(), 3)));
            common.add(offer(2, new ItemStack(ModItems.EXPLOSIVE_TAG.get(), 3)));

            MerchantOffers uncommon = new MerchantOffers();
            uncommon.add(offer(2, new ItemStack(ModItems.KUNAI_EXPLOSIVE.get(), 2)));
            // The chokuto is the dearest trade at 15 and comes as a single item.
            uncommon.add(offer(15, new ItemStack(ModItems.CHOKUTO.get())));

            map.put(EntityNinjaMerchant.TradeLevel.COMMON, common);
            map.put(EntityNinjaMerchant.TradeLevel.UNCOMMON, uncommon);
            return map;
        }

        @Override
        public NinjaShopType getShopType() {
            return NinjaShopType.WEAPONS;
        }

        private static MerchantOffer offer(int cost, ItemStack result) {
            // Every offer uses Items.f_42616_ as its price item with count cost, and passes the
            // same 1, 0 and 0.0f to the remaining MerchantOffer arguments for every trade.
            return new MerchantOffer(new ItemStack(Items.f_42616_, cost), result, 1, 0, 0.0f);
        }

        @Override
        public @Nullable SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingdata, @Nullable CompoundTag tag) {
            // The head item is set before super.m_6518_ runs, so the base spawn setup already sees
            // it; normalizeUnarmedLoadout runs after, so it removes any kunai the base setup
            // placed.
            this.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.NINJA_ARMOR_KONOHA_HELMET.get()));
            SpawnGroupData result = super.m_6518_(world, difficulty, reason, livingdata, tag);
            normalizeUnarmedLoadout();
            return result;
        }

        // Removes a kunai from the main hand and from inventory slot 0.
        private void normalizeUnarmedLoadout() {
            // m_150930_ matches by item, so a kunai stack of any count is cleared; other main-hand
            // items stay.
            if (this.m_21205_().m_150930_(ModItems.KUNAI.get())) {
                this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            }
            // Inventory slot 0 is checked on its own, so a kunai kept there is removed even when
            // the hand holds something else.
            if (this.getItemFromInventory(0).m_150930_(ModItems.KUNAI.get())) {
                this.setItemToInventory(ItemStack.f_41583_, 0);
            }
        }

        @Override
        public boolean m_7307_(Entity entity) {
            // Widens the inherited ally test: any EntityNinjaMob.Base whose exact runtime class is
            // in TeamKonoha also counts, because contains compares Class objects and so does not
            // match a subclass of a listed class.
            return super.m_7307_(entity) || (entity instanceof EntityNinjaMob.Base && EntityNinjaMob.TeamKonoha.contains(entity.getClass()));
        }

        @Override
        public boolean m_5545_(LevelAccessor world, MobSpawnType reason) {
            // Adds a density cap on top of the base check: the spawn is refused if the level holds
            // any EntityCustom inside m_20191_ grown by 128 horizontally and 16 vertically.
            return super.m_5545_(world, reason) && this.m_9236_().m_45976_(EntityCustom.class, this.m_20191_().m_82377_(128.0, 16.0, 128.0)).isEmpty();
        }

        @Override
        public float m_6100_() {
            // Returns 3.0 plus the difference of two random draws times 0.2; for example, draws of
            // 0.9 and 0.4 give 3.0 + 0.5 * 0.2 = 3.1, and equal draws give exactly 3.0.
            return (float) 3.0 + (this.f_19796_.m_188501_() - this.f_19796_.m_188501_()) * 0.2f;
        }

        @Override
        protected void m_8099_() {
            // Goals are registered with numbers from 0 to 13, and none of them targets or attacks;
            // combat runs instead through NYDOAIGlobalBrains in m_8024_.
            this.f_21345_.m_25352_(0, new FloatGoal(this));
            this.f_21345_.m_25352_(0, new AITradePlayer(this));
            this.f_21345_.m_25352_(1, new AIWatchCustomer(this));
            this.f_21345_.m_25352_(9, new OpenDoorGoal(this, true));
            this.f_21345_.m_25352_(10, new MoveTowardsRestrictionGoal(this, 0.8));
            this.f_21345_.m_25352_(11, new NYDOAIIdleLookGoal<>(this, Player.class, 15.0f, 0.05f));
            this.f_21345_.m_25352_(12, new NYDOAIIdleStrollGoal<>(this, 0.6));
            this.f_21345_.m_25352_(13, new NYDOAIIdleLookGoal<>(this, LivingEntity.class, 8.0f));
        }

        @Override
        public void m_6504_(LivingEntity target, float velocity) {
            // Shuriken throws are cast through the AI runtime (nydoAITryCastJutsu), not here.
        }

        /**
         * Spawns one shuriken aimed at the target and returns whether the level accepted it; it
         * returns false without spawning when f_46443_ is set, the target is null, or
         * target.m_6084_() is false.
         */
        private boolean throwShuriken(LivingEntity target) {
            if (this.m_9236_().f_46443_ || target == null || !target.m_6084_()) {
                return false;
            }
            EntityKunaiShuriken shuriken = new EntityKunaiShuriken(ModEntities.SHURIKEN_PROJECTILE.get(), this, this.m_9236_());
            double dx = target.m_20185_() - shuriken.m_20185_();
            // The aim point sits a third of m_20206_ above the target box's f_82289_ value; for
            // example, a height of 1.8 puts it 0.6 above that value.
            double dy = target.m_20191_().f_82289_ + (double) (target.m_20206_() / 3.0f) - shuriken.m_20186_();
            double dz = target.m_20189_() - shuriken.m_20189_();
            double horizontal = Mth.m_14116_((float) (dx * dx + dz * dz));
            // dy is raised by 0.2 times the m_14116_ result of dx² + dz², which lifts longer
            // throws more; the launch passes 1.6f and 0.0f as its last two arguments.
            shuriken.m_6686_(dx, dy + horizontal * 0.2, dz, 1.6f, 0.0f);
            shuriken.m_36762_(true);
            shuriken.m_36781_(5.0);
            shuriken.m_36735_(1);
            // Pickup is set to DISALLOWED, so thrown shuriken can't be collected.
            shuriken.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            // The throw sound plays only when m_7967_ reports the shuriken as added, and the same
            // flag is returned, so nydoAITryCastJutsu reports a throw the level rejected as a
            // failed cast.
            boolean added = this.m_9236_().m_7967_(shuriken);
            if (added) {
                // Pitch is 1 / (r * 0.5 + 1) + 0.5; a draw of 0 gives 1.5, and a draw of 0.5 gives
                // 0.8 + 0.5 = 1.3.
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11687_, SoundSource.NEUTRAL, 1.0f, 1.0f / (this.f_19796_.m_188501_() * 0.5f + 1.0f) + 0.5f);
            }
            return added;
        }

        @Override
        protected void m_8024_() {
            super.m_8024_();
            // The brain tick runs after super.m_8024_, so it acts on the state the base tick
            // leaves, and it receives this entity's own runtime on every call.
            NYDOAIGlobalBrains.ninja().serverTick(this, this.nydoAIRuntime);
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // The value of m_21223_ is captured before super runs so that the change can be
            // measured afterwards.
            float healthBefore = this.m_21223_();
            boolean damaged = super.m_6469_(source, amount);
            // Damage is recorded only when super reports it and m_5776_ is false; the change is
            // clamped at zero, so 20 before and 14 after records 6, while a rise records 0.
            if (!this.m_9236_().m_5776_() && damaged) {
                this.nydoAIRuntime.recordDamage(this, source, Math.max(0.0f, healthBefore - this.m_21223_()));
            }
            return damaged;
        }

        @Override
        public Mob nydoAIActor() { return this; }

        @Override
        public NYDOAIRuntime nydoAIRuntime() { return this.nydoAIRuntime; }

        @Override
        public NYDOAINinjaPreset nydoAICombatPreset() { return NYDOAINinjaPresets.TENTEN; }

        @Override
        public double nydoAITaijutsuCommitRangeMultiplier() {
            // A value under 1.0; read as a factor, 0.94 turns a range of 3.0 into 2.82.
            return 0.94;
        }

        /** Excludes the heavy uppercut and the native launcher from her taijutsu attacks. */
        @Override
        public boolean nydoAICanUseTaijutsuAttack(CombatAttack attack) {
            if (attack == null) {
                return false;
            }
            // The literal sits on the left of equals, so an attack with a null id is allowed
            // instead of throwing.
            return !"basic_taijutsu_heavy_uppercut".equals(attack.id())
                    && !"basic_taijutsu_native_launcher".equals(attack.id());
        }

        @Override
        public double nydoAIChakra() { return getChakra(); }

        @Override
        public double nydoAIMaxChakra() { return getChakraPathway().getMax(); }

        @Override
        public boolean nydoAITryConsumeChakra(double amount) { return consumeChakra(amount); }

        @Override
        public boolean nydoAITryRestoreChakra(double amount) { return this.getChakraPathway().add(amount); }

        @Override
        public boolean nydoAICanAttack(@Nullable LivingEntity target) {
            // The null, self and m_6084_ checks come first, and allies from m_7307_ are excluded
            // before any type rule, so a Konoha ninja is never attacked even though it is an
            // EntityNinjaMob.Base.
            if (target == null || target == this || !target.m_6084_()) {
                return false;
            }
            if (this.m_7307_(target)) {
                return false;
            }
            if (target instanceof Player player) {
                // A player is attackable only when both m_7500_ and m_5833_ are false.
                return !player.m_7500_() && !player.m_5833_();
            }
            if (target instanceof Monster monster) {
                // Creepers are never attacked.
                return !(monster instanceof Creeper);
            }
            // Any other target qualifies only if it is a ninja mob or an NYDOAIFactionMember; a
            // LivingEntity that is neither gives false.
            return target instanceof EntityNinjaMob.Base || target instanceof NYDOAIFactionMember;
        }

        /**
         * Players are never picked proactively; among monsters only skeletons and zombies are.
         */
        @Override
        public boolean nydoAICanProactivelyTarget(@Nullable LivingEntity target) {
            if (target instanceof Player) {
                return false;
            }
            if (target instanceof Monster) {
                return target instanceof Skeleton || target instanceof Zombie;
            }
            // Targets that are neither players nor monsters are passed to the inherited rule.
            return super.nydoAICanProactivelyTarget(target);
        }

        /**
         * Only the Tenten shuriken jutsu is usable, and only against a live target while not trading.
         */
        @Override
        public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor descriptor, @Nullable LivingEntity target) {
            return !this.isTrading()
                    && target != null
                    && target.m_6084_()
                    && NYDOAINinjaPresets.TENTEN_SHURIKEN_ID.equals(descriptor.id());
        }

        @Override
        public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor descriptor, LivingEntity target) {
            // nydoAICanUseJutsu is checked again here, so a direct call can't throw while trading,
            // at a dead or null target, or for another descriptor.
            return this.nydoAICanUseJutsu(descriptor, target) && throwShuriken(target);
        }

        /** No jutsu applies a hit through this path. */
        @Override
        public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor descriptor, NYDOAIActionInstance active, NYDOAIActionMarker marker, LivingEntity target) {
            return false;
        }

        @Override
        public boolean nydoAIIsJutsuBlocked() { return this.isTrading(); }

        /**
         * Execution is blocked while trading, and also whenever m_21525_ returns true.
         */
        @Override
        public boolean nydoAIIsExecutionBlocked() { return this.isTrading() || this.m_21525_(); }

        @Override
        public void m_142687_(Entity.RemovalReason reason) {
            if (!this.m_9236_().m_5776_()) {
                // The runtime's volatile state is reset only when m_5776_ is false, and this
                // happens before super.m_142687_ runs.
                this.nydoAIRuntime.resetVolatileState();
            }
            super.m_142687_(reason);
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            // Runtime state is written after the base data, and the current m_46467_ value is
            // passed both here and to loadState.
            this.nydoAIRuntime.saveState(tag, this.m_9236_().m_46467_());
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            this.nydoAIRuntime.loadState(tag, this.m_9236_().m_46467_());
            // The loadout check runs again after loading, so a kunai in saved data is cleared from
            // the hand or inventory slot 0.
            this.normalizeUnarmedLoadout();
        }

        @Override
        protected void m_7472_(DamageSource damagesource, int looting, boolean recentlyHit) {
            super.m_7472_(damagesource, looting, recentlyHit);
            // Adds one kunai stack of 1 plus m_188503_(6) on top of the base drops; a draw of 4
            // drops 5.
            this.m_19983_(new ItemStack(ModItems.KUNAI.get(), 1 + this.f_19796_.m_188503_(6)));
        }

    }

}
