// Stand-in for net.minecraft.world.entity.Mob (Minecraft 1.20.1): a living entity with goals, a target and navigation.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    protected LookControl f_21365_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean noAi, aggressive, persistenceRequired;
    protected int f_21364_;              // xpReward

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.f_21365_ = new LookControl(this);
        this.f_21344_ = m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D).m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() { }
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    protected void m_8024_() { }

    protected SoundEvent m_7515_() { return null; }
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }
    public boolean m_8023_() { return false; }
    protected boolean m_8028_() { return false; }
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) { return true; }
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** A right-click on a living mob goes to its own interaction (mobInteract). */
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6084_() ? m_6071_(player, hand) : InteractionResult.PASS; }

    private boolean canPickUpLoot;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);
    private final java.util.Map<BlockPathTypes, Float> pathfindingMalus = new java.util.HashMap<>();
    public void m_21553_(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }
    /**
     * The maxYRot and maxXRot limits are ignored here and the mob snaps straight to face the
     * target, while the game's lookAt turns by at most those steps.
     */
    public void m_21391_(Entity target, float maxYRot, float maxXRot) {
        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
        double dy = target.m_20188_() - m_20188_();
        m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    private boolean leftHanded;
    public void m_21559_(boolean leftHanded) { this.leftHanded = leftHanded; }
    @Override public HumanoidArm m_5737_() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
    public void m_6863_(boolean baby) { }
    public static boolean m_217057_(EntityType<? extends Mob> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Always allows the spawn, while the game requires a valid spawn block below the position
        // unless the spawn comes from a spawner.
        return true;
    }
    /** Replaces this mob with a new one of the given type at the same place (name, equipment and no-AI flag carried over). */
    public <T extends Mob> T m_21406_(EntityType<T> type, boolean keepEquipment) {
        // Unlike the game's convertTo, drop chances, persistence and invulnerability are not
        // carried over.
        if (m_213877_()) return null;
        T mob = type.m_20615_(m_9236_());
        if (mob == null) return null;
        mob.m_20359_(this);
        mob.m_6863_(m_6162_());
        mob.m_21557_(m_21525_());
        if (m_8077_()) mob.m_6593_(m_7770_());
        if (keepEquipment) for (EquipmentSlot slot : EquipmentSlot.values()) mob.m_8061_(slot, m_6844_(slot).m_41777_());
        m_9236_().m_7967_(mob);
        m_146870_();
        return mob;
    }
    public int m_8132_() { return 40; }
    public int m_8085_() { return 75; }

    public PathNavigation m_21573_() { return f_21344_; }
    public MoveControl m_21566_() { return f_21342_; }
    public LookControl m_21563_() { return f_21365_; }
    public Sensing m_21574_() { return sensing; }

    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    @Override public boolean m_6142_() { return super.m_6142_() && !m_21525_(); }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    public void m_21530_() { this.persistenceRequired = true; }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    /** Melee hit: attack-damage attribute through a mob-attack damage source. */
    public boolean m_7327_(Entity target) {
        // Only the attack-damage attribute counts here; the game also adds enchantment damage,
        // knockback and fire aspect.
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt) m_21335_(target);
        return hurt;
    }

    @Override
    protected void m_6140_() {
        if (noAi) return;
        // Sensing and the jump control are not ticked here, unlike the game.
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only persistence and the no-AI flag are saved; the game also saves equipment, drop
        // chances, loot pickup and left-handedness.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
        this.noAi = tag.m_128471_("NoAI");
    }
}
