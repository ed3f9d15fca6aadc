// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft 1.20.1 + Forge 47): health, attributes, effects, equipment and damage.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    public int f_20916_;                 // hurtTime
    public int f_20917_;                 // hurtDuration
    public int f_20919_;                 // deathTime
    protected boolean f_20890_;          // dead
    protected float f_20898_;            // lastHurt
    public float f_20883_, f_20884_;     // yBodyRot, yBodyRotO
    public float f_20885_, f_20886_;     // yHeadRot, yHeadRotO
    public boolean f_20911_;             // swinging
    public InteractionHand f_20912_;     // swingingArm
    protected boolean f_20899_;          // jumping
    public float f_20900_, f_20901_, f_20902_; // xxa, yya, zza
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected ItemStack f_20935_ = ItemStack.f_41583_; // useItem
    protected int f_20936_;              // useItemRemaining
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type == null ? null : DefaultAttributes.m_22297_(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : m_21183_().m_22265_());
        this.health = m_21233_();
        this.f_20883_ = this.f_20885_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override protected void m_8097_() { }

    // ---- attributes / health ----
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /**
     * Adds the amount straight to health while health is above zero, with no event; Forge's heal
     * first posts LivingHealEvent, which can cancel the heal or change the amount.
     */
    public void m_5634_(float amount) {
        float h = m_21223_();
        if (h > 0.0F) m_21153_(h + amount);
    }
    public float m_6103_() { return absorptionAmount; }
    public void m_7911_(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    /** isEffectiveAi: the AI runs on the server. */
    public boolean m_6142_() { return !m_9236_().f_46443_; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    /** Living entities can be picked (hit by rays and projectiles) while not removed. */
    @Override public boolean m_6087_() { return !m_213877_(); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    // ---- effects ----
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }

    /**
     * Posts no effect event when an effect is added or updated, whereas Forge announces each on
     * its event bus.
     */
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        if (!m_7301_(instance)) return false;
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
            return true;
        }
        int oldAmplifier = old.m_19564_();
        if (old.m_19558_(instance)) {
            old.m_19544_().m_6386_(this, attributes, oldAmplifier);
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    /**
     * Accepts every effect; Minecraft refuses regeneration and poison for undead mobs, and Forge
     * lets an event deny any effect.
     */
    public boolean m_7301_(MobEffectInstance instance) { return true; }


    public MobEffectInstance m_6234_(MobEffect effect) { return activeEffects.remove(effect); }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = m_6234_(effect);
        if (removed == null) return false;
        effect.m_6386_(this, attributes, removed.m_19564_());
        return true;
    }

    public boolean m_21219_() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance i : new ArrayList<>(activeEffects.values())) m_21195_(i.m_19544_());
        return true;
    }

    protected void m_21217_() {
        Iterator<MobEffectInstance> it = new ArrayList<>(activeEffects.values()).iterator();
        while (it.hasNext()) {
            MobEffectInstance i = it.next();
            if (!i.m_19552_(this, () -> { })) {
                if (activeEffects.get(i.m_19544_()) == i) m_21195_(i.m_19544_());
            }
        }
    }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot s : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) armor.add(m_6844_(s));
        return armor;
    }

    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** Equipment changed since last tick: the old stack's attribute modifiers go, the new one's come. */
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            if (ItemStack.m_41728_(last, now)) continue;
            if (!last.m_41619_()) last.m_41638_(slot).forEach((attr, mod) -> {
                AttributeInstance inst = attributes.m_22146_(attr);
                if (inst != null) inst.m_22130_(mod);
            });
            if (!now.m_41619_()) now.m_41638_(slot).forEach((attr, mod) -> {
                AttributeInstance inst = attributes.m_22146_(attr);
                if (inst != null && inst.m_22111_(mod.m_22209_()) == null) inst.m_22125_(mod);
            });
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    // ---- using items ----
    public boolean m_6117_() { return !f_20935_.m_41619_() && f_20936_ > 0; }
    public ItemStack m_21211_() { return f_20935_; }
    public InteractionHand m_7655_() { return usedHand; }
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && !m_6117_()) {
            this.f_20935_ = stack;
            this.f_20936_ = stack.m_41779_();
            this.usedHand = hand;
        }
    }
    /** The use time ran out: the item finishes (eating, drinking...) and the hand gets the result. */
    private void completeUsingItem() {
        ItemStack used = this.f_20935_;
        InteractionHand hand = usedHand;
        ItemStack result = used.m_41720_().m_5922_(used, m_9236_(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, used, 0, result);
        MinecraftForge.EVENT_BUS.post(event);
        m_21008_(hand, event.getResultStack());
        m_5810_();
    }

    public void m_5810_() {
        this.f_20935_ = ItemStack.f_41583_;
        this.f_20936_ = 0;
    }

    // ---- combat memory ----
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }
    public void m_21335_(Entity target) {
        if (target instanceof LivingEntity living) this.lastHurtMob = living;
        this.lastHurtMobTimestamp = this.f_19797_;
    }

    /**
     * Checks only that both are in the same level and less than 128 blocks apart; Minecraft also
     * casts a ray between the eyes, so here blocks never hide the other entity.
     */
    public boolean m_142582_(Entity other) {
        return other.m_9236_() == m_9236_() && m_20280_(other) < 128.0D * 128.0D;
    }

    public boolean m_21255_() { return false; }
    public boolean m_5803_() { return m_20089_() == Pose.SLEEPING; }
    public Direction m_21259_() { return null; }

    private int arrowCount;
    private float speed;
    public int f_20913_;               // swingTime
    public float f_20920_, f_20921_;   // oAttackAnim, attackAnim
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    public boolean m_6162_() { return false; }
    public void m_21190_(InteractionHand hand) { }
    /** Teleports to (x, y, z) if the entity fits there without touching a block; otherwise stays. */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        // Moves to the exact point and ignores the particles flag; Minecraft first lowers the
        // point onto a block that stops motion, refuses spots in liquid and, when asked, shows
        // teleport particles.
        double ox = m_20185_(), oy = m_20186_(), oz = m_20189_();
        m_6021_(x, y, z);
        if (m_9236_().m_45772_(m_20191_())) {
            if (this instanceof Mob mob) mob.m_21573_().m_26573_();
            return true;
        }
        m_6021_(ox, oy, oz);
        return false;
    }
    public int m_21234_() { return arrowCount; }
    public void m_21317_(int count) { this.arrowCount = count; }
    public void m_7910_(float speed) { this.speed = speed; }
    public int m_21252_() { return m_6117_() ? f_20935_.m_41779_() - f_20936_ : 0; }
    public int m_21212_() { return f_20936_; }
    public void m_21166_(EquipmentSlot slot) { }
    public boolean m_6147_() { return false; }
    /** isPushable */
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_() && !m_6147_(); }
    public void m_6862_(boolean jumping) { this.f_20899_ = jumping; }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public float m_21324_(float partialTick) {
        float d = f_20921_ - f_20920_;
        if (d < 0.0F) ++d;
        return f_20920_ + d * partialTick;
    }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    /**
     * Swings last a fixed 6 ticks (a restart is allowed from tick 3) and nothing is sent to other
     * players; Minecraft lengthens or shortens the swing with haste and mining fatigue and
     * broadcasts it from the server.
     */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
            this.f_20913_ = -1;
            this.f_20911_ = true;
            this.f_20912_ = hand;
        }
    }
    /** Pushes the entity away from (x, z) with the given strength, less its knockback resistance. */
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        strength *= 1.0D - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0D) return;
        this.f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0D, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0D - push.f_82479_, m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    // ---- hooks subclasses override ----
    public MobType m_6336_() { return MobType.f_21640_; }
    public float m_6134_() { return 1.0F; }
    protected float m_6121_() { return 1.0F; }
    public float m_6100_() { return 1.0F; }
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected SoundEvent m_5592_() { return null; }
    public boolean m_6779_(LivingEntity target) { return !(target instanceof Player p && p.m_150110_().f_35934_) && target != this; }
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) { }
    protected void m_5907_() { }
    public int m_213860_() { return 0; }
    protected void m_7324_(Entity other) { other.m_7334_(this); }
    protected ResourceLocation m_7582_() { return null; }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        distance = event.getDistance();
        multiplier = event.getDamageMultiplier();
        MobEffectInstance jump = m_21124_(net.minecraft.world.effect.MobEffects.f_19603_);
        float reduce = jump == null ? 0.0F : jump.m_19564_() + 1.0F;
        int damage = (int) Math.ceil((distance - 3.0F - reduce) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, (float) damage);
        return true;
    }

    // ---- rotation ----
    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }
    @Override public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    // ---- damage ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft, a hit here never knocks the target back from the attacker, is never
        // blocked by a shield, is not refused for fire damage under fire resistance, and plays no
        // hurt sound.
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source)) return false;
        if (m_9236_().f_46443_) return false;
        if (m_21224_()) return false;
        boolean fullHit = true;
        if ((float) this.f_19802_ > 10.0F) {
            if (amount <= this.f_20898_) return false;
            m_6475_(source, amount - this.f_20898_);
            this.f_20898_ = amount;
            fullHit = false;
        } else {
            this.f_20898_ = amount;
            this.f_19802_ = 20;
            m_6475_(source, amount);
            this.f_20917_ = 10;
            this.f_20916_ = this.f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            m_6703_(living);
            living.m_21335_(this);
        }
        if (fullHit) this.f_19812_ = true;
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** Types vanilla tags as bypassing armour / resistance (the tags themselves are data, not loaded here). */
    private static final java.util.Set<String> BYPASSES_ARMOR = java.util.Set.of("out_of_world", "generic_kill", "magic", "indirect_magic",
            "wither", "starve", "drown", "in_wall", "cramming", "fall", "on_fire", "dragon_breath");
    private static final java.util.Set<String> BYPASSES_RESISTANCE = java.util.Set.of("out_of_world", "generic_kill");

    private static String typeId(DamageSource source) {
        return source.m_269415_().m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("");
    }

    /** Armour and toughness reduce the damage (vanilla CombatRules). */
    private float armorAbsorb(DamageSource source, float amount) {
        // Worn armour loses no durability; Minecraft damages it by the hit before this reduction.
        if (BYPASSES_ARMOR.contains(typeId(source))) return amount;
        float armor = (float) m_21230_();
        float toughness = (float) m_21133_(Attributes.f_22285_);
        float f = 2.0F + toughness / 4.0F;
        float g = Math.max(0.0F, Math.min(armor - amount / f, 20.0F));
        g = Math.max(armor / 5.0F, g);
        return amount * (1.0F - Math.min(g, 20.0F) / 25.0F);
    }

    /** The resistance effect takes 20% off per level. */
    private float resistanceAbsorb(DamageSource source, float amount) {
        // Protection enchantments are not applied; Minecraft reduces the damage by them after
        // resistance.
        MobEffectInstance resistance = m_21124_(net.minecraft.world.effect.MobEffects.f_19606_);
        if (resistance == null || BYPASSES_RESISTANCE.contains(typeId(source))) return amount;
        int level = (resistance.m_19564_() + 1) * 5;
        return Math.max(amount * (25 - level) / 25.0F, 0.0F);
    }

    /** Applies the damage: armour, resistance, absorption, then health. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        amount = armorAbsorb(source, amount);
        amount = resistanceAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - absorptionAmount, 0.0F);
        m_7911_(absorptionAmount - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        afterAbsorption = damage.getAmount();
        if (afterAbsorption != 0.0F) m_21153_(m_21223_() - afterAbsorption);
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || this.f_20890_) return;
        this.f_20890_ = true;
        if (!m_9236_().f_46443_) {
            captureDrops(new ArrayList<>());
            // Looting is fixed at 0, no loot table or experience is dropped, and any living
            // attacker counts as a recent hit; Minecraft uses the killer's looting level, rolls
            // the loot table, and counts only recent hits by a player.
            m_7472_(source, 0, lastHurtByMob != null);
            m_5907_();
            java.util.Collection<ItemEntity> drops = captureDrops(null);
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, lastHurtByMob != null))) {
                for (ItemEntity drop : drops) m_9236_().m_7967_(drop);
            }
        }
        m_20124_(Pose.DYING);
    }

    protected void m_6153_() {
        ++this.f_20919_;
        // Removes the entity on either side; Minecraft removes the body only on the server.
        if (this.f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    @Override
    protected void m_6088_() { m_6469_(m_269291_().m_269341_(), 4.0F); }

    @Override
    public void m_6074_() { m_6469_(m_269291_().m_269341_(), Float.MAX_VALUE); }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        if (this.f_20916_ > 0) --this.f_20916_;
        this.f_20920_ = this.f_20921_;
        if (this.f_20911_ && ++this.f_20913_ >= 6) { this.f_20913_ = 0; this.f_20911_ = false; }
        this.f_20921_ = this.f_20911_ ? this.f_20913_ / 6.0F : 0.0F;
        double moved = Math.sqrt((m_20185_() - f_19854_) * (m_20185_() - f_19854_) + (m_20189_() - f_19856_) * (m_20189_() - f_19856_));
        this.f_267362_.m_267566_(Math.min((float) moved * 4.0F, 1.0F), 0.4F);
        if (!m_9236_().f_46443_) {
            updateEquipmentModifiers();
            m_21217_();
        }
        if (m_6117_()) {
            f_20935_.m_41720_().m_5929_(m_9236_(), this, f_20935_, f_20936_);
            if (m_6117_() && --this.f_20936_ <= 0) completeUsingItem();
        }
        if (m_21224_()) m_6153_();
        else m_8107_();
    }

    /** Movement step: motion moves the entity, with gravity and drag unless it is held in place. */
    public void m_8107_() {
        if (this.f_19794_) {
            m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
            return;
        }
        if (!m_9236_().f_46443_) m_6140_();
        m_7023_(new Vec3(this.f_20900_, this.f_20901_, this.f_20902_));
    }

    /** Server-side AI step (Mob runs its goals here). */
    protected void m_6140_() { }

    /**
     * The input vector is ignored and there is no ground friction, fluid or flying case: motion
     * always keeps 91% sideways and 98% vertically, while Minecraft moves the entity by its input
     * and uses the friction of the block underfoot.
     */
    public void m_7023_(Vec3 input) {
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double dy = motion.f_82480_;
        if (!m_20068_()) dy -= 0.08D;
        m_20334_(motion.f_82479_ * 0.91D, dy * 0.98D, motion.f_82481_ * 0.91D);
    }

    // ---- saving ----
    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only these four values are written; Minecraft also saves attributes and active effects,
        // among others.
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", absorptionAmount);
        tag.m_128405_("HurtTime", this.f_20916_);
        tag.m_128405_("DeathTime", this.f_20919_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) this.health = tag.m_128457_("Health");
        this.absorptionAmount = tag.m_128457_("AbsorptionAmount");
        this.f_20916_ = tag.m_128451_("HurtTime");
        this.f_20919_ = tag.m_128451_("DeathTime");
    }
}
