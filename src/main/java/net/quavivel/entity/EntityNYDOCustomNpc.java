/*
 * A configurable ninja NPC whose look, stats, combat, trading, dojutsu, home and respawn all come
 * from one NYDOCustomNpcConfig. applyNpcConfig is the single path that pushes a config into synced
 * entity data, attributes, chakra, jutsu adapters, equipment and the AI home, and loading from NBT
 * goes through it too. Each server AI step first asks the mission escort controller whether it
 * owns the NPC, then ticks and mirrors the dojutsu inventory, runs the shared NYDO brain in NYDO
 * mode, regenerates health and pins stationary NPCs to their home. The vanilla melee and target
 * goals gate themselves on VANILLA mode, so only one of the two combat systems drives the mob.
 * Clients read the visuals back from synced data to size the hitbox and pick GeckoLib animations.
 */
package net.quavivel.entity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Quavivel;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIFactionMember;
import net.quavivel.ai.NYDOAIFactionProfile;
import net.quavivel.ai.NYDOAIFactionRules;
import net.quavivel.ai.NYDOAIGlobalBrains;
import net.quavivel.ai.NYDOAIIdleLookGoal;
import net.quavivel.ai.NYDOAIIdleStrollGoal;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPreset;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.ai.NYDOAIRuntime;
import net.quavivel.ai.NYDOAITickGate;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.customnpc.NYDOCustomNpcAiMode;
import net.quavivel.customnpc.NYDOCustomNpcAppearanceSnapshot;
import net.quavivel.customnpc.NYDOCustomNpcConfig;
import net.quavivel.customnpc.NYDOCustomNpcDimensions;
import net.quavivel.customnpc.NYDOCustomNpcDropEntry;
import net.quavivel.customnpc.NYDOCustomNpcFactionRegistry;
import net.quavivel.customnpc.NYDOCustomNpcInventoryConfig;
import net.quavivel.customnpc.NYDOCustomNpcJutsuCatalog;
import net.quavivel.customnpc.NYDOCustomNpcModelRegistry;
import net.quavivel.customnpc.NYDOCustomNpcMovementMode;
import net.quavivel.customnpc.NYDOCustomNpcPlacementData;
import net.quavivel.customnpc.NYDOCustomNpcPresetFactory;
import net.quavivel.customnpc.NYDOCustomNpcRespawnManager;
import net.quavivel.customnpc.NYDOCustomNpcRespawnMode;
import net.quavivel.customnpc.NYDOCustomNpcRole;
import net.quavivel.customnpc.NYDOCustomNpcVisualConfig;
import net.quavivel.customnpc.NYDOCustomNpcVisualMode;
import net.quavivel.dialogue.NYDODialoguesService;
import net.quavivel.gui.GuiNinjaShop;
import net.quavivel.init.ModEntities;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemNYDOCustomNpcClonerWand;
import net.quavivel.item.ItemNYDOCustomNpcScroll;
import net.quavivel.mission.NYDOMissionEscortController;
import net.quavivel.npc.NYDONpcDojutsuHost;
import net.quavivel.npc.NYDONpcDojutsuInventory;
import net.quavivel.shop.NYDONinjaShopHost;
import net.quavivel.shop.NinjaShopType;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Acts as its own AI host, shop host and dojutsu host, so the brain, the shop GUI and the dojutsu
 * renderer all query this entity directly.
 */
public class EntityNYDOCustomNpc extends EntityNinjaMob.Base implements NYDONinjaAIHost, NYDONinjaShopHost, NYDONpcDojutsuHost, GeoEntity {
    /**
     * Fixed value passed with the 20-tick period to NYDOAITickGate.isDue in regenerateHealth.
     */
    private static final int HEALTH_REGEN_SALT = 1314473032;
    /**
     * Registry ids are stored as plain strings; every reader parses them again and falls back to a
     * default when parsing yields null.
     */
    private static final EntityDataAccessor<String> MODEL_ID = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> TEXTURE = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> VISUAL_MODE = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> VISUAL_ENTITY = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> GEO_MODEL = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> GEO_ANIMATION = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> GEO_IDLE = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> GEO_WALK = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> GEO_ATTACK = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135030_);
    /**
     * Dojutsu stacks and the enabled flag are mirrored from the server-side inventory each tick by
     * syncDojutsuVisualState, so clients can draw the eyes without that inventory.
     */
    private static final EntityDataAccessor<ItemStack> NYDO_DOJUTSU_LEFT = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> NYDO_DOJUTSU_RIGHT = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Boolean> NYDO_DOJUTSU_ENABLED = SynchedEntityData
            .m_135353_(EntityNYDOCustomNpc.class, EntityDataSerializers.f_135035_);

    /**
     * Replaced only by applyNpcConfig, which also rebuilds combatPreset; it starts from the
     * defaults so the preset field below can be built at construction.
     */
    private NYDOCustomNpcConfig config = NYDOCustomNpcConfig.defaults();
    private NYDOAINinjaPreset combatPreset = NYDOCustomNpcPresetFactory.create(config);
    /**
     * Holds the AI blackboard (including home) and damage records; saved and loaded with the
     * entity and reset whenever the config is reapplied or the entity is removed on the server.
     */
    private final NYDOAIRuntime nydoAIRuntime = new NYDOAIRuntime(NYDOAIProfiles.NINJA_STANDARD);
    /**
     * Null whenever the applied inventory config has no dojutsu; created on demand in
     * applyConfiguredInventory.
     */
    @Nullable
    private NYDONpcDojutsuInventory nydoDojutsuInventory;
    /**
     * The stack handed to the jutsu holder when casting; set to the first configured adapter's
     * display stack and swapped in nydoAITryCastJutsu when its item no longer matches the chosen
     * entry.
     */
    private ItemStack configuredJutsuStack = ItemStack.f_41583_;
    /**
     * Keyed by jutsu descriptor id; only ids in this map can be cast, and it is rebuilt from the
     * catalog on each applyNpcConfig.
     */
    private Map<ResourceLocation, NYDOCustomNpcJutsuCatalog.Entry> configuredJutsuAdapters = Map.of();
    /**
     * Ids whose cast threw a RuntimeException; they stay blocked until applyNpcConfig clears the
     * set.
     */
    private final Set<ResourceLocation> failedJutsuAdapters = new HashSet<>();
    private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * getNydoSpawnAnchor compares this against the same constant and, on a match, returns the
     * current block position instead.
     */
    private BlockPos nydoSpawnAnchor = BlockPos.f_121853_;
    private float nydoSpawnYaw;
    /**
     * Set on the first server-side death so the respawn schedule or placement removal runs at most
     * once per entity.
     */
    private boolean nydoRespawnScheduled;

    /**
     * The config is not applied yet, so the base ninja level and chakra capacity come from the
     * default config's rank.
     */
    public EntityNYDOCustomNpc(EntityType<? extends EntityNYDOCustomNpc> type, Level level) {
        super(type, level, NYDOCustomNpcConfig.defaults().rank().ninjaLevel(), NYDOCustomNpcConfig.defaults().rank().chakraCapacity());
        m_21530_();
    }

    public EntityNYDOCustomNpc(Level level) {
        this(ModEntities.NYDO_CUSTOM_NPC.get(), level);
    }

    /**
     * Returns false whatever the distance to the nearest player.
     */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    /**
     * Three of these base values (f_22276_, f_22281_, f_22279_) are replaced per NPC in
     * applyNpcConfig; f_22277_ keeps 64 for every instance.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return EntityNinjaMob.Base.createAttributes()
                .m_22268_(Attributes.f_22276_, 55.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.29D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    /**
     * Seeds every synced accessor with static defaults, matching
     * NYDOCustomNpcVisualConfig.defaults; applyNpcConfig later overwrites them with the real
     * config.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(MODEL_ID, NYDOCustomNpcModelRegistry.NINJA.toString());
        this.f_19804_.m_135372_(TEXTURE, NYDOCustomNpcConfig.DEFAULT_TEXTURE.toString());
        this.f_19804_.m_135372_(SCALE, 1.0F);
        NYDOCustomNpcVisualConfig visual = NYDOCustomNpcVisualConfig.defaults();
        this.f_19804_.m_135372_(VISUAL_MODE, visual.mode().name());
        this.f_19804_.m_135372_(VISUAL_ENTITY, visual.entityTypeId().toString());
        this.f_19804_.m_135372_(GEO_MODEL, visual.geoModel().toString());
        this.f_19804_.m_135372_(GEO_ANIMATION, visual.geoAnimation().toString());
        this.f_19804_.m_135372_(GEO_IDLE, visual.idleAnimation());
        this.f_19804_.m_135372_(GEO_WALK, visual.walkAnimation());
        this.f_19804_.m_135372_(GEO_ATTACK, visual.attackAnimation());
        this.f_19804_.m_135372_(NYDO_DOJUTSU_LEFT, ItemStack.f_41583_);
        this.f_19804_.m_135372_(NYDO_DOJUTSU_RIGHT, ItemStack.f_41583_);
        this.f_19804_.m_135372_(NYDO_DOJUTSU_ENABLED, false);
    }

    /**
     * Lower numbers win: floating first, then vanilla melee and targeting (which only run in
     * VANILLA mode), then idle looking and strolling as fallbacks.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new VanillaMeleeGoal(this));
        this.f_21345_.m_25352_(8, new NYDOAIIdleLookGoal<>(this, Player.class, 15.0F, 0.05F));
        this.f_21345_.m_25352_(9, new NYDOAIIdleStrollGoal<EntityNYDOCustomNpc>(this, 0.55D));
        this.f_21345_.m_25352_(10, new NYDOAIIdleLookGoal<>(this, LivingEntity.class, 8.0F));
        this.f_21346_.m_25352_(2, new VanillaTargetGoal(this));
    }

    /**
     * Returns the same snapshot as snapshotNpcConfig rather than the stored field.
     */
    public NYDOCustomNpcConfig getNpcConfig() {
        return snapshotNpcConfig();
    }

    /**
     * Captures the live appearance from the entity and lays it over the stored config, so
     * appearance changes not yet written into config are still included in the result and in
     * saves.
     */
    public NYDOCustomNpcConfig snapshotNpcConfig() {
        return NYDOCustomNpcAppearanceSnapshot.capture(this).applyTo(config);
    }

    /**
     * A null position falls back to the entity's current block position, and a NaN or infinite yaw
     * is stored as 0.
     */
    public void setNydoSpawnAnchor(BlockPos position, float yaw) {
        nydoSpawnAnchor = (position == null ? m_20183_() : position).m_7949_();
        nydoSpawnYaw = Float.isFinite(yaw) ? yaw : 0.0F;
    }

    public BlockPos getNydoSpawnAnchor() {
        return nydoSpawnAnchor.equals(BlockPos.f_121853_) ? m_20183_() : nydoSpawnAnchor;
    }

    public float getNydoSpawnYaw() {
        return nydoSpawnYaw;
    }

    /**
     * Mission escorts are never tracked in the placement data; client levels are skipped by the
     * ServerLevel check.
     */
    public void syncNydoPlacement() {
        if (m_9236_() instanceof ServerLevel level && !NYDOMissionEscortController.isMissionEscort(this)) {
            NYDOCustomNpcPlacementData.get(level).track(this);
        }
    }

    /**
     * Central entry point for a new config; restoreResources true refills health and chakra, false
     * keeps current values clamped to the new maxima.
     */
    public void applyNpcConfig(NYDOCustomNpcConfig value, boolean restoreResources) {
        // Null is treated as the default config so every later step has a value.
        config = value == null ? NYDOCustomNpcConfig.defaults() : value;
        // The preset gets the server level when there is one and null on clients.
        combatPreset = NYDOCustomNpcPresetFactory.create(
                config,
                m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null);
        // Writing synced values lets m_7350_ on clients react to the scale and visual changes.
        this.f_19804_.m_135381_(MODEL_ID, config.modelId().toString());
        this.f_19804_.m_135381_(TEXTURE, config.texture().toString());
        this.f_19804_.m_135381_(SCALE, config.scale());
        NYDOCustomNpcVisualConfig visual = config.visual();
        this.f_19804_.m_135381_(VISUAL_MODE, visual.mode().name());
        this.f_19804_.m_135381_(VISUAL_ENTITY, visual.entityTypeId().toString());
        this.f_19804_.m_135381_(GEO_MODEL, visual.geoModel().toString());
        this.f_19804_.m_135381_(GEO_ANIMATION, visual.geoAnimation().toString());
        this.f_19804_.m_135381_(GEO_IDLE, visual.idleAnimation());
        this.f_19804_.m_135381_(GEO_WALK, visual.walkAnimation());
        this.f_19804_.m_135381_(GEO_ATTACK, visual.attackAnimation());
        // Called only after scale and visual fields are written, since m_6972_ reads them; it is
        // the same call m_7350_ makes for those keys.
        m_6210_();
        m_6593_(Component.m_237113_(config.name()));
        m_20340_(true);
        m_21051_(Attributes.f_22276_).m_22100_(config.maxHealth());
        m_21051_(Attributes.f_22281_).m_22100_(config.rank().attackDamage());
        m_21051_(Attributes.f_22279_).m_22100_(config.rank().movementSpeed());
        // Lowering the max does not by itself reduce current chakra, so the excess is consumed:
        // chakra 120 with a new max of 100 gives delta 20 and leaves 100; raising the max gives a
        // negative delta and nothing is consumed.
        getChakraPathway().setMax(config.chakraCapacity());
        double chakraDelta = getChakra() - getChakraPathway().getMax();
        if (chakraDelta > 0.0) {
            consumeChakra(chakraDelta);
        }
        // Example without restore: health 50 with the max lowered to 40 becomes 40; with restore,
        // health is set to the max and chakra is topped up by max minus current.
        if (restoreResources) {
            m_21153_(m_21233_());
            getChakraPathway().add(getChakraPathway().getMax() - getChakra());
        } else {
            m_21153_(Math.min(m_21223_(), m_21233_()));
        }
        // m_6710_ is the same call nydoAITryCastJutsu uses to aim at a target; here it gets null
        // so the NPC does not keep a target picked under the old config.
        m_6710_(null);
        m_21573_().m_26573_();
        // Clearing failures lets a new config retry every jutsu adapter.
        failedJutsuAdapters.clear();
        // LinkedHashMap keeps catalog order; a repeated id keeps its first position but takes the
        // later entry.
        LinkedHashMap<ResourceLocation, NYDOCustomNpcJutsuCatalog.Entry> adapters = new LinkedHashMap<>();
        for (NYDOCustomNpcJutsuCatalog.Entry entry : NYDOCustomNpcJutsuCatalog.selected(config)) {
            adapters.put(entry.descriptor().id(), entry);
        }
        // Map.copyOf does not keep insertion order, so the first adapter below is taken from the
        // ordered local map, not from this copy.
        configuredJutsuAdapters = Map.copyOf(adapters);
        NYDOCustomNpcJutsuCatalog.Entry first = adapters.values().stream().findFirst().orElse(null);
        configuredJutsuStack = first == null ? ItemStack.f_41583_ : first.displayStack();
        // Equipment and dojutsu are rebuilt from the config, then volatile AI state is reset
        // before the home is written so the new home is not lost.
        applyConfiguredInventory(config.inventory());
        nydoAIRuntime.resetVolatileState();
        applyConfiguredHome();
    }

    /**
     * The parsed id goes through the model registry's resolve, which turns the stored text into a
     * registered model id.
     */
    public ResourceLocation getNpcModelId() {
        ResourceLocation id = ResourceLocation.m_135820_(this.f_19804_.m_135370_(MODEL_ID));
        return NYDOCustomNpcModelRegistry.resolve(id).id();
    }

    /**
     * Text that does not parse gives null and falls back to the default texture.
     */
    public ResourceLocation getNpcTexture() {
        ResourceLocation id = ResourceLocation.m_135820_(this.f_19804_.m_135370_(TEXTURE));
        return id == null ? NYDOCustomNpcConfig.DEFAULT_TEXTURE : id;
    }

    public float getNpcScale() {
        return this.f_19804_.m_135370_(SCALE);
    }

    /**
     * Hitbox size depends on the synced visual config and scale; any RuntimeException while
     * resolving falls back to the base size from the superclass.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions base = super.m_6972_(pose);
        // The synced data may not exist yet when size is first queried, so the base size is
        // returned until it does.
        if (f_19804_ == null) {
            return base;
        }
        try {
            NYDOCustomNpcVisualConfig visual = getNpcVisualConfig();
            EntityDimensions sourceDimensions = null;
            // Only REGISTERED_ENTITY mode borrows another type's size, and never when that type is
            // this NPC's own type.
            if (visual.mode() == NYDOCustomNpcVisualMode.REGISTERED_ENTITY) {
                EntityType<?> sourceType = ForgeRegistries.ENTITY_TYPES.getValue(visual.entityTypeId());
                if (sourceType != null && sourceType != m_6095_()) {
                    sourceDimensions = sourceType.m_20680_();
                }
            }
            EntityDimensions dimensions = NYDOCustomNpcDimensions.resolve(base, sourceDimensions, visual.mode(), getNpcScale());
            // The level's max entity radius is raised to half of f_20377_ when needed: a value of
            // 6 gives 3, which raises a level limit of 2 to 3.
            if (m_9236_() != null && dimensions.f_20377_ * 0.5D > m_9236_().getMaxEntityRadius()) {
                m_9236_().increaseMaxEntityRadius(dimensions.f_20377_ * 0.5D);
            }
            return dimensions;
        } catch (RuntimeException ignored) {
            return base;
        }
    }

    /**
     * Only changes to scale, visual mode or visual entity affect size, so only those keys trigger
     * the recompute.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (key == SCALE || key == VISUAL_MODE || key == VISUAL_ENTITY) {
            m_6210_();
        }
    }

    /**
     * An unknown mode name falls back to NYDO_MODEL, and each id falls back to its own default
     * when it does not parse.
     */
    public NYDOCustomNpcVisualConfig getNpcVisualConfig() {
        NYDOCustomNpcVisualMode mode;
        try {
            mode = NYDOCustomNpcVisualMode.valueOf(this.f_19804_.m_135370_(VISUAL_MODE));
        } catch (IllegalArgumentException exception) {
            mode = NYDOCustomNpcVisualMode.NYDO_MODEL;
        }
        return new NYDOCustomNpcVisualConfig(
                mode,
                resource(this.f_19804_.m_135370_(VISUAL_ENTITY), NYDOCustomNpcVisualConfig.DEFAULT_ENTITY),
                resource(this.f_19804_.m_135370_(GEO_MODEL), NYDOCustomNpcVisualConfig.DEFAULT_GEO),
                resource(this.f_19804_.m_135370_(GEO_ANIMATION), NYDOCustomNpcVisualConfig.DEFAULT_ANIMATION),
                this.f_19804_.m_135370_(GEO_IDLE),
                this.f_19804_.m_135370_(GEO_WALK),
                this.f_19804_.m_135370_(GEO_ATTACK));
    }

    public NYDOCustomNpcAiMode getNpcAiMode() {
        return config.aiMode();
    }

    public NYDOCustomNpcRole getNpcRole() {
        return config.role();
    }

    /**
     * Order matters: the escort controller runs first and, when it reports an escort, both the
     * NYDO brain and the stationary movement policy are skipped.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        boolean missionEscort = NYDOMissionEscortController.tick(this);
        LivingEntity target = m_5448_();
        if (nydoDojutsuInventory != null) {
            // The health fraction guards against a zero max: 30 of 60 gives 0.5, and a max of 0 or
            // less gives 1.
            nydoDojutsuInventory.tick(
                    target != null && target.m_6084_(),
                    m_21233_() <= 0.0F ? 1.0F : m_21223_() / m_21233_(),
                    m_9236_().m_46467_());
        }
        syncDojutsuVisualState();
        // The NYDO brain runs only for combat-enabled roles in NYDO mode; VANILLA mode uses the
        // goals registered in m_8099_.
        if (!missionEscort && config.role().combatEnabled()
                && config.aiMode() == NYDOCustomNpcAiMode.NYDO) {
            NYDOAIGlobalBrains.ninja().serverTick(this, nydoAIRuntime);
        }
        regenerateHealth();
        if (!missionEscort) {
            enforceMovementPolicy();
        }
    }

    /**
     * Checks run in order: scroll or cloner wand in hand goes to the superclass, then a
     * server-side main-hand dialogue, then the trader menu, then the superclass.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        Item held = player.m_21120_(hand).m_41720_();
        if (held instanceof ItemNYDOCustomNpcScroll || held instanceof ItemNYDOCustomNpcClonerWand) {
            return super.m_6071_(player, hand);
        }
        if (hand == InteractionHand.MAIN_HAND && !m_9236_().f_46443_
                && player instanceof ServerPlayer serverPlayer
                && NYDODialoguesService.open(serverPlayer, this)) {
            return InteractionResult.CONSUME;
        }
        // Traders answer on both sides; only the server opens the menu, and the result passes the
        // client flag to InteractionResult.m_19078_.
        if (config.role() == NYDOCustomNpcRole.TRADER && GuiNinjaShop.hasOffers(this, this)) {
            if (!m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
                openTraderMenu(serverPlayer);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /**
     * Every check must pass: server side, same level as the player, m_20280_ no more than 64,
     * trader role, and at least one offer; the provider builds the menu and the buffer writer
     * sends the open data.
     */
    public boolean openTraderMenu(ServerPlayer player) {
        if (player != null && !m_9236_().f_46443_ && player.m_9236_() == m_9236_()
                && !(player.m_20280_(this) > 64.0D)
                && config.role() == NYDOCustomNpcRole.TRADER && GuiNinjaShop.hasOffers(this, this)) {
            NetworkHooks.openScreen(
                    player,
                    new SimpleMenuProvider((id, inventory, ignored) -> GuiNinjaShop.createMenu(
                            id,
                            inventory,
                            player,
                            this,
                            this), m_5446_()),
                    buf -> GuiNinjaShop.writeOpenData(
                            player,
                            this,
                            this,
                            buf));
            return true;
        }
        return false;
    }

    @Override
    public NinjaShopType getShopType() {
        return config.shopType();
    }

    @Override
    public ResourceLocation getCustomShopId() {
        return config.customShopId();
    }

    /**
     * Records the health actually lost, floored at 0, so a hit that lowers no health records 0
     * rather than the raw amount.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        float before = m_21223_();
        boolean hurt = super.m_6469_(source, amount);
        if (!m_9236_().f_46443_ && hurt) {
            nydoAIRuntime.recordDamage(this, source, Math.max(0.0F, before - m_21223_()));
        }
        return hurt;
    }

    @Override
    public Mob nydoAIActor() {
        return this;
    }

    @Override
    public NYDOAIRuntime nydoAIRuntime() {
        return nydoAIRuntime;
    }

    @Override
    public NYDOAINinjaPreset nydoAICombatPreset() {
        return combatPreset;
    }

    /**
     * The server resolves the faction from the registry by the config's faction id; clients fall
     * back to the preset's profile.
     */
    @Override
    public NYDOAIFactionProfile nydoAIFactionProfile() {
        return m_9236_() instanceof ServerLevel serverLevel
                ? NYDOCustomNpcFactionRegistry.resolve(config.factionId(), serverLevel)
                : combatPreset.factionProfile();
    }

    @Override
    public double nydoAIChakra() {
        return getChakra();
    }

    @Override
    public double nydoAIMaxChakra() {
        return getChakraPathway().getMax();
    }

    @Override
    public boolean nydoAITryConsumeChakra(double amount) {
        return consumeChakra(amount);
    }

    @Override
    public boolean nydoAITryRestoreChakra(double amount) {
        return getChakraPathway().add(amount);
    }

    @Nullable
    @Override
    public NYDONpcDojutsuInventory nydoNpcDojutsuInventory() {
        return nydoDojutsuInventory;
    }

    @Override
    public boolean nydoNpcDojutsuVisualEnabled() {
        return this.f_19804_.m_135370_(NYDO_DOJUTSU_ENABLED);
    }

    /**
     * LEFT reads the left accessor; any other eye reads the right one.
     */
    @Override
    public ItemStack nydoNpcVisualDojutsu(DojutsuSlotInventory.Eye eye) {
        return this.f_19804_.m_135370_(
                eye == DojutsuSlotInventory.Eye.LEFT ? NYDO_DOJUTSU_LEFT : NYDO_DOJUTSU_RIGHT);
    }

    /**
     * Rejects non-combat roles, null, self, dead targets and targets the faction rules forbid;
     * players are then allowed only when both m_7500_ and m_5833_ are false, and other mobs only
     * when they are ninja mobs or faction members.
     */
    @Override
    public boolean nydoAICanAttack(@Nullable LivingEntity target) {
        if (!config.role().combatEnabled() || target == null || target == this || !target.m_6084_()
                || !NYDOAIFactionRules.canDamage(this, target)) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        return target instanceof EntityNinjaMob.Base || target instanceof NYDOAIFactionMember;
    }

    /**
     * A jutsu is usable only when it is configured for this NPC, has not failed before, and the
     * target passes nydoAICanAttack.
     */
    @Override
    public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
        return jutsu != null
                && target != null
                && nydoAICanAttack(target)
                && !failedJutsuAdapters.contains(jutsu.id())
                && configuredJutsuAdapters.containsKey(jutsu.id());
    }

    /**
     * Looks up the adapter by id, re-checks usability, aims at the target, then hands off to the
     * entry's holder.
     */
    @Override
    public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
        NYDOCustomNpcJutsuCatalog.Entry entry = jutsu == null ? null : configuredJutsuAdapters.get(jutsu.id());
        if (entry == null || !nydoAICanUseJutsu(jutsu, target)) {
            return false;
        }
        if (configuredJutsuStack.m_41619_() || configuredJutsuStack.m_41720_() != entry.item()) {
            configuredJutsuStack = entry.displayStack();
        }
        m_6710_(target);
        m_21563_().m_24960_(target, 30.0F, 30.0F);
        // A throwing adapter is added to failedJutsuAdapters and logged with the entity's
        // m_20148_, so later calls refuse it until the config is reapplied.
        try {
            return entry.holder().tryCreateJutsuAsNydoNpc(
                    configuredJutsuStack,
                    entry.jutsu(),
                    this,
                    jutsu.power());
        } catch (RuntimeException exception) {
            failedJutsuAdapters.add(jutsu.id());
            Quavivel.LOGGER.error("Disabled incompatible NYDO Custom NPC jutsu adapter {} on {}",
                    jutsu.id(), m_20148_(), exception);
            return false;
        }
    }

    @Override
    public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action,
            NYDOAIActionMarker marker, LivingEntity victim) {
        return false;
    }

    /**
     * Blocked when m_21525_ is true or the role has combat disabled.
     */
    @Override
    public boolean nydoAIIsExecutionBlocked() {
        return m_21525_() || !config.role().combatEnabled();
    }

    /**
     * Traders never stroll, whatever their movement mode allows.
     */
    @Override
    public boolean nydoAIAllowsIdleStroll() {
        return config.role() != NYDOCustomNpcRole.TRADER && config.movementMode().allowsIdleStroll();
    }

    /**
     * Single controller with a transition length of 4; it plays nothing unless the visual mode is
     * GECKOLIB_RESOURCES.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "nydo_custom_visual", 4, state -> {
            NYDOCustomNpcVisualConfig visual = getNpcVisualConfig();
            if (visual.mode() != NYDOCustomNpcVisualMode.GECKOLIB_RESOURCES) {
                return PlayState.STOP;
            }
            // A running synced AI action plays the attack animation, otherwise movement picks walk
            // or idle; the chosen name is looped.
            String animation = nydoAIActionSyncState().isRunning()
                    ? visual.attackAnimation()
                    : state.isMoving() ? visual.walkAnimation() : visual.idleAnimation();
            return state.setAndContinue(RawAnimation.begin().thenLoop(animation));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geckoCache;
    }

    /**
     * Saves the appearance snapshot rather than the raw config, and the anchor through its getter,
     * so an unset anchor is written as the current block position.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("NYDOCustomNpc", snapshotNpcConfig().save());
        if (nydoDojutsuInventory != null) {
            tag.m_128365_("NYDONpcDojutsuInventory", nydoDojutsuInventory.save());
        }
        // The runtime gets the current game time, which it also receives on load.
        nydoAIRuntime.saveState(tag, m_9236_().m_46467_());
        BlockPos spawn = getNydoSpawnAnchor();
        tag.m_128405_("NYDOSpawnX", spawn.m_123341_());
        tag.m_128405_("NYDOSpawnY", spawn.m_123342_());
        tag.m_128405_("NYDOSpawnZ", spawn.m_123343_());
        tag.m_128350_("NYDOSpawnYaw", nydoSpawnYaw);
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!m_9236_().f_46443_) {
            syncNydoPlacement();
        }
    }

    /**
     * applyNpcConfig runs before the dojutsu and runtime loads because it recreates or nulls the
     * dojutsu inventory and resets volatile AI state; restoreResources is false so the saved
     * health is kept, clamped to the new max.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        applyNpcConfig(NYDOCustomNpcConfig.load(tag.m_128469_("NYDOCustomNpc")), false);
        if (nydoDojutsuInventory != null && tag.m_128441_("NYDONpcDojutsuInventory")) {
            nydoDojutsuInventory.load(tag.m_128469_("NYDONpcDojutsuInventory"));
        }
        nydoAIRuntime.loadState(tag, m_9236_().m_46467_());
        // All three coordinates must be present; otherwise the anchor becomes the current position
        // and the m_146908_ value.
        if (tag.m_128441_("NYDOSpawnX") && tag.m_128441_("NYDOSpawnY") && tag.m_128441_("NYDOSpawnZ")) {
            setNydoSpawnAnchor(new BlockPos(
                            tag.m_128451_("NYDOSpawnX"),
                            tag.m_128451_("NYDOSpawnY"),
                            tag.m_128451_("NYDOSpawnZ")),
                    tag.m_128457_("NYDOSpawnYaw"));
        } else {
            setNydoSpawnAnchor(m_20183_(), m_146908_());
        }
        // The configured home is applied again after the runtime state is loaded, so it is the
        // last value written.
        if (config.customHome()) {
            applyConfiguredHome();
        }
    }

    /**
     * Runs once, on the server, for non-escorts: TIMED respawn refreshes placement data and
     * schedules a respawn, every other mode drops the placement entry by m_20148_; the superclass
     * always runs afterwards.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (!m_9236_().f_46443_ && !nydoRespawnScheduled && !NYDOMissionEscortController.isMissionEscort(this)) {
            nydoRespawnScheduled = true;
            if (config.respawnMode() == NYDOCustomNpcRespawnMode.TIMED) {
                syncNydoPlacement();
                NYDOCustomNpcRespawnManager.schedule(this);
            } else if (m_9236_() instanceof ServerLevel level) {
                NYDOCustomNpcPlacementData.get(level).remove(m_20148_());
            }
        }
        super.m_6667_(source);
    }

    /**
     * Volatile AI state is reset on server-side removal before the superclass handles it.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!m_9236_().f_46443_) {
            nydoAIRuntime.resetVolatileState();
        }
        super.m_142687_(reason);
    }

    /**
     * Escorts drop nothing; otherwise each non-empty extra drop is rolled on its own by comparing
     * a random value from f_19796_.m_188501_ with its chance.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        if (NYDOMissionEscortController.isMissionEscort(this)) {
            return;
        }
        super.m_7472_(source, looting, recentlyHit);
        for (NYDOCustomNpcDropEntry entry : config.inventory().extraDrops()) {
            if (!entry.isEmpty() && f_19796_.m_188501_() < entry.chance()) {
                m_5552_(entry.stack(), 0.0F);
            }
        }
    }

    /**
     * Skipped entirely for mission escorts, like the drop method above.
     */
    @Override
    protected void m_5907_() {
        if (NYDOMissionEscortController.isMissionEscort(this)) {
            return;
        }
        super.m_5907_();
    }

    /**
     * Only EDITABLE_SLOTS are overwritten, each with its item and drop chance; a null config
     * counts as empty.
     */
    private void applyConfiguredInventory(NYDOCustomNpcInventoryConfig inventory) {
        NYDOCustomNpcInventoryConfig value = inventory == null
                ? NYDOCustomNpcInventoryConfig.empty()
                : inventory;
        for (EquipmentSlot slot : NYDOCustomNpcInventoryConfig.EDITABLE_SLOTS) {
            m_8061_(slot, value.equipment(slot));
            m_21409_(slot, value.equipmentDropChance(slot));
        }
        // An existing dojutsu inventory is reused and reconfigured; without configured dojutsu it
        // is discarded, which also stops the dojutsu tick in m_8024_.
        if (value.dojutsu().hasConfiguredDojutsu()) {
            if (nydoDojutsuInventory == null) {
                nydoDojutsuInventory = new NYDONpcDojutsuInventory();
            }
            nydoDojutsuInventory.configure(value.dojutsu(), value.dojutsuPolicy());
        } else {
            nydoDojutsuInventory = null;
        }
    }

    /**
     * Returns early when m_5776_ is true; the synced data is filled from the inventory, or with
     * empty stacks when there is none.
     */
    private void syncDojutsuVisualState() {
        if (m_9236_().m_5776_()) {
            return;
        }
        ItemStack left = nydoDojutsuInventory == null
                ? ItemStack.f_41583_
                : nydoDojutsuInventory.get(DojutsuSlotInventory.Eye.LEFT);
        ItemStack right = nydoDojutsuInventory == null
                ? ItemStack.f_41583_
                : nydoDojutsuInventory.get(DojutsuSlotInventory.Eye.RIGHT);
        setSyncedDojutsuStack(NYDO_DOJUTSU_LEFT, left);
        setSyncedDojutsuStack(NYDO_DOJUTSU_RIGHT, right);
        boolean enabled = nydoDojutsuInventory != null && nydoDojutsuInventory.isEnabled();
        // The flag is written only when it differs from the synced value.
        if (this.f_19804_.m_135370_(NYDO_DOJUTSU_ENABLED) != enabled) {
            this.f_19804_.m_135381_(NYDO_DOJUTSU_ENABLED, enabled);
        }
    }

    /**
     * Writes only when m_41728_ reports the stacks differ, so unchanged stacks are not written
     * again each tick.
     */
    private void setSyncedDojutsuStack(EntityDataAccessor<ItemStack> key, ItemStack stack) {
        if (!ItemStack.m_41728_(this.f_19804_.m_135370_(key), stack)) {
            this.f_19804_.m_135381_(key, stack.m_41777_());
        }
    }

    /**
     * Both start and continue checks repeat the escort, role and VANILLA-mode tests, so switching
     * mode stops an ongoing melee attack.
     */
    private static final class VanillaMeleeGoal extends MeleeAttackGoal {
        private final EntityNYDOCustomNpc npc;

        private VanillaMeleeGoal(EntityNYDOCustomNpc npc) {
            super(npc, 1.15D, true);
            this.npc = npc;
        }

        @Override
        public boolean m_8036_() {
            return !NYDOMissionEscortController.isMissionEscort(npc) && npc.getNpcRole().combatEnabled()
                    && npc.getNpcAiMode() == NYDOCustomNpcAiMode.VANILLA && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !NYDOMissionEscortController.isMissionEscort(npc) && npc.getNpcRole().combatEnabled()
                    && npc.getNpcAiMode() == NYDOCustomNpcAiMode.VANILLA && super.m_8045_();
        }
    }

    private static final class VanillaTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
        private final EntityNYDOCustomNpc npc;

        private VanillaTargetGoal(EntityNYDOCustomNpc npc) {
            // Scans every 10 ticks with the given flags; candidates must pass both nydoAICanAttack
            // and the faction rule for proactive attacks.
            super(npc, LivingEntity.class, 10, true, false,
                    target -> npc.nydoAICanAttack(target)
                            && NYDOAIFactionRules.canProactivelyAttack(npc, target));
            this.npc = npc;
        }

        /**
         * Only the start check is gated here; continuing is left to the superclass.
         */
        @Override
        public boolean m_8036_() {
            return !NYDOMissionEscortController.isMissionEscort(npc) && npc.getNpcRole().combatEnabled()
                    && npc.getNpcAiMode() == NYDOCustomNpcAiMode.VANILLA && super.m_8036_();
        }
    }

    /**
     * Returns the fallback when the text does not parse.
     */
    private static ResourceLocation resource(String value, ResourceLocation fallback) {
        ResourceLocation parsed = ResourceLocation.m_135820_(value);
        return parsed == null ? fallback : parsed;
    }

    /**
     * Heals healthRegenPerSecond when the 20-tick gate is due, capped at max: 50 of 55 with 2
     * gives 52, and 54 gives 55; dead, full or non-positive regen skip.
     */
    private void regenerateHealth() {
        double amount = config.healthRegenPerSecond();
        if (amount <= 0.0D
                || m_21223_() <= 0.0F
                || m_21223_() >= m_21233_()
                || !NYDOAITickGate.isDue(this, 20, HEALTH_REGEN_SALT)) {
            return;
        }
        m_21153_((float) Math.min(m_21233_(), m_21223_() + amount));
    }

    /**
     * A custom home uses the configured position; otherwise the current block position becomes
     * home.
     */
    private void applyConfiguredHome() {
        BlockPos home = config.customHome() ? config.homePosition() : m_20183_();
        nydoAIRuntime.blackboard().setHome(Vec3.m_82539_(home));
    }

    /**
     * Only STATIONARY NPCs are held; a missing home is set once and reread before giving up.
     */
    private void enforceMovementPolicy() {
        if (config.movementMode() != NYDOCustomNpcMovementMode.STATIONARY) {
            return;
        }
        Vec3 home = nydoAIRuntime.blackboard().home();
        if (home == null) {
            applyConfiguredHome();
            home = nydoAIRuntime.blackboard().home();
        }
        if (home == null) {
            return;
        }
        // Squared horizontal distance above 0.20 or a height difference above 0.75 sends the NPC
        // back at speed 1.0: an offset of 0.3 and 0.3 gives 0.18 and stays, 0.5 and 0 gives 0.25
        // and walks back.
        double horizontalDistance = (m_20185_() - home.f_82479_) * (m_20185_() - home.f_82479_)
                + (m_20189_() - home.f_82481_) * (m_20189_() - home.f_82481_);
        if (horizontalDistance > 0.20D || Math.abs(m_20186_() - home.f_82480_) > 0.75D) {
            m_21573_().m_26519_(home.f_82479_, home.f_82480_, home.f_82481_, 1.0D);
        } else {
            // Within range, navigation stops and horizontal motion is zeroed while vertical motion
            // is kept so falling still works.
            m_21573_().m_26573_();
            Vec3 motion = m_20184_();
            m_20334_(0.0D, motion.f_82480_, 0.0D);
        }
    }
}
