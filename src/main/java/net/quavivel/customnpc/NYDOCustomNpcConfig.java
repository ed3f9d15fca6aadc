/*
 * Holds every setting of a custom NPC and forces each one into a valid range, so every way of
 * building a config ends in a usable value. All the shorter constructors and defaults() pass
 * through the compact constructor, which replaces null, non-finite or out-of-range input with
 * fallbacks or clamps it to the constants below. save() writes each field to NBT. load() reads
 * each key back, uses the value from defaults() for any missing or unparsable key, and sends the
 * result through the same constructor, so stored values get validated again.
 */
package net.quavivel.customnpc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.ai.NYDOAIFactions;
import net.quavivel.ai.NYDOAITaijutsuCatalog;
import net.quavivel.shop.NinjaShopType;

/**
 * Persistent, clamped NPC settings.
 */
public record NYDOCustomNpcConfig(
        String name, ResourceLocation modelId, ResourceLocation texture, float scale,
        NYDOCustomNpcVisualConfig visual, NYDOCustomNpcAiMode aiMode, NYDOCustomNpcRole role,
        NYDOCustomNpcRank rank, ResourceLocation factionId, NinjaShopType shopType,
        ResourceLocation customShopId, double maxHealth, double chakraCapacity,
        double combatChakraRegen, double idleChakraRegen, double healthRegenPerSecond,
        NYDOCustomNpcMovementMode movementMode, boolean customHome, BlockPos homePosition,
        double homeRadius, NYDOCustomNpcRespawnMode respawnMode, int respawnDelaySeconds,
        String taijutsuStyleId,
        List<NYDOCustomNpcJutsuSelection> jutsuLoadout, NYDOCustomNpcInventoryConfig inventory) {
    public static final int MAX_NAME_LENGTH = 48;
    public static final float MIN_SCALE = 0.5F;
    public static final float MAX_SCALE = 2.0F;
    public static final ResourceLocation DEFAULT_TEXTURE = id("textures/ninja_konoha.png");
    /**
     * Sentinel meaning "no jutsu": jutsuItemId() returns it for an empty loadout, and loadout
     * entries or legacy items using it are discarded.
     */
    public static final ResourceLocation NO_JUTSU_ITEM = minecraft("air");
    /**
     * Also serves as the ceiling for chakraCapacity, not only for maxHealth.
     */
    public static final double MAX_HEALTH = 1_000_000.0D;
    /**
     * Also caps both chakra regen values, not only health regen.
     */
    public static final double MAX_HEALTH_REGEN_PER_SECOND = 100_000.0D;
    public static final double MIN_HOME_RADIUS = 1.0D;
    public static final double MAX_HOME_RADIUS = 256.0D;
    public static final int MIN_RESPAWN_DELAY_SECONDS = 1;
    public static final int MAX_RESPAWN_DELAY_SECONDS = 86_400;

    /** Maximum jutsu selections attached to one Custom NPC. */
    public static final int MAX_SELECTED_JUTSUS = 32;

    /**
     * Order matters here: rank is resolved before maxHealth and chakraCapacity, whose fallbacks
     * come from the rank, and chakraCapacity is final before the two regen fallbacks are derived
     * from it.
     */
    public NYDOCustomNpcConfig {
        name = sanitizeName(name);
        modelId = NYDOCustomNpcModelRegistry.resolve(modelId).id();
        texture = sanitizeTexture(texture);
        // A NaN or infinite scale becomes 1.0; a finite one is clamped, so 3.0 becomes 2.0 and 0.1
        // becomes 0.5.
        scale = Float.isFinite(scale) ? Mth.m_14036_(scale, MIN_SCALE, MAX_SCALE) : 1.0F;
        visual = visual == null ? NYDOCustomNpcVisualConfig.defaults() : visual;
        aiMode = aiMode == null ? NYDOCustomNpcAiMode.NYDO : aiMode;
        role = role == null ? NYDOCustomNpcRole.COMBATANT : role;
        rank = rank == null ? NYDOCustomNpcRank.GENIN : rank;
        factionId = factionId == null ? NYDOAIFactions.NORMAL_NINJA_ID : factionId;
        shopType = shopType == null ? NinjaShopType.WEAPONS : shopType;
        // A custom shop id survives only for traders; for any other role it is nulled, and save()
        // then omits the CustomShop key.
        if (role != NYDOCustomNpcRole.TRADER) customShopId = null;
        // Zero, negative or non-finite health falls back to the rank's value; 2,000,000 is cut to
        // 1,000,000.
        maxHealth = boundedPositive(maxHealth, rank.maxHealth(), MAX_HEALTH);
        chakraCapacity = boundedPositive(chakraCapacity, rank.chakraCapacity(), MAX_HEALTH);
        // The fallback uses the sanitized capacity: with capacity 1000, an invalid combat regen
        // becomes 15 and an invalid idle regen becomes 40, while 0 is kept because non-negative
        // values are accepted.
        combatChakraRegen = boundedNonNegative(combatChakraRegen, chakraCapacity * 0.015D,
                MAX_HEALTH_REGEN_PER_SECOND);
        idleChakraRegen = boundedNonNegative(idleChakraRegen, chakraCapacity * 0.04D,
                MAX_HEALTH_REGEN_PER_SECOND);
        healthRegenPerSecond = boundedNonNegative(healthRegenPerSecond, 0.0D,
                MAX_HEALTH_REGEN_PER_SECOND);
        movementMode = movementMode == null ? NYDOCustomNpcMovementMode.WANDER : movementMode;
        // The home position is sanitized whether or not customHome is set; the customHome flag
        // itself is passed through unchanged.
        homePosition = sanitizeHome(homePosition);
        // A radius of 0 or below falls back to 16; 300 is cut to 256.
        homeRadius = boundedPositive(homeRadius, 16.0D, MAX_HOME_RADIUS);
        respawnMode = respawnMode == null ? NYDOCustomNpcRespawnMode.NEVER : respawnMode;
        // A delay of 0 becomes 1 and 100,000 becomes 86,400.
        respawnDelaySeconds = Mth.m_14045_(respawnDelaySeconds, MIN_RESPAWN_DELAY_SECONDS,
                MAX_RESPAWN_DELAY_SECONDS);
        // Any style the taijutsu catalog does not support, null included, is replaced by
        // basic_taijutsu.
        taijutsuStyleId = NYDOAITaijutsuCatalog.supportsStyle(taijutsuStyleId)
                ? taijutsuStyleId : "basic_taijutsu";
        jutsuLoadout = sanitizeJutsuLoadout(jutsuLoadout);
        // Defensive copy so callers cannot mutate the stored inventory afterwards.
        inventory = inventory == null ? NYDOCustomNpcInventoryConfig.empty()
                : NYDOCustomNpcInventoryConfig.load(inventory.save());
    }

    /** Constructor without custom shop, respawn and inventory settings. */
    public NYDOCustomNpcConfig(
            String name, ResourceLocation modelId, ResourceLocation texture, float scale,
            NYDOCustomNpcVisualConfig visual, NYDOCustomNpcAiMode aiMode, NYDOCustomNpcRole role,
            NYDOCustomNpcRank rank, ResourceLocation factionId, NinjaShopType shopType,
            double maxHealth, double chakraCapacity,
            double combatChakraRegen, double idleChakraRegen, double healthRegenPerSecond,
            NYDOCustomNpcMovementMode movementMode, boolean customHome, BlockPos homePosition,
            double homeRadius, String taijutsuStyleId, List<NYDOCustomNpcJutsuSelection> jutsuLoadout) {
        // Fills the omitted fields with no custom shop, NEVER respawn with a 30-second delay and
        // an empty inventory.
        this(name, modelId, texture, scale, visual, aiMode, role, rank, factionId, shopType, null,
                maxHealth, chakraCapacity, combatChakraRegen, idleChakraRegen, healthRegenPerSecond,
                movementMode, customHome, homePosition, homeRadius, NYDOCustomNpcRespawnMode.NEVER, 30,
                taijutsuStyleId, jutsuLoadout, NYDOCustomNpcInventoryConfig.empty());
    }

    /** Constructor without custom shop and respawn settings. */
    public NYDOCustomNpcConfig(
            String name, ResourceLocation modelId, ResourceLocation texture, float scale,
            NYDOCustomNpcVisualConfig visual, NYDOCustomNpcAiMode aiMode, NYDOCustomNpcRole role,
            NYDOCustomNpcRank rank, ResourceLocation factionId, NinjaShopType shopType,
            double maxHealth, double chakraCapacity,
            double combatChakraRegen, double idleChakraRegen, double healthRegenPerSecond,
            NYDOCustomNpcMovementMode movementMode, boolean customHome, BlockPos homePosition,
            double homeRadius, String taijutsuStyleId, List<NYDOCustomNpcJutsuSelection> jutsuLoadout,
            NYDOCustomNpcInventoryConfig inventory) {
        // Same as the overload above but keeps the given inventory.
        this(name, modelId, texture, scale, visual, aiMode, role, rank, factionId, shopType, null,
                maxHealth, chakraCapacity, combatChakraRegen, idleChakraRegen, healthRegenPerSecond,
                movementMode, customHome, homePosition, homeRadius, NYDOCustomNpcRespawnMode.NEVER, 30,
                taijutsuStyleId, jutsuLoadout, inventory);
    }

    /** Single-item constructor; the item and indices are converted to a loadout. */
    public NYDOCustomNpcConfig(
            String name, ResourceLocation modelId, ResourceLocation texture, float scale,
            NYDOCustomNpcVisualConfig visual, NYDOCustomNpcAiMode aiMode, NYDOCustomNpcRole role,
            NYDOCustomNpcRank rank, ResourceLocation factionId, NinjaShopType shopType,
            double maxHealth, double chakraCapacity,
            double combatChakraRegen, double idleChakraRegen, String taijutsuStyleId,
            ResourceLocation jutsuItemId, List<Integer> jutsuIndices) {
        // Also fixes health regen at 0, WANDER movement, no custom home and a home radius of 96.
        // legacyLoadout pairs the single item with each index before the compact constructor
        // deduplicates and caps the loadout.
        this(name, modelId, texture, scale, visual, aiMode, role, rank, factionId, shopType, null,
                maxHealth, chakraCapacity, combatChakraRegen, idleChakraRegen, 0.0D,
                NYDOCustomNpcMovementMode.WANDER, false, BlockPos.f_121853_, 96.0D,
                NYDOCustomNpcRespawnMode.NEVER, 30,
                taijutsuStyleId, legacyLoadout(jutsuItemId, jutsuIndices),
                NYDOCustomNpcInventoryConfig.empty());
    }

    /** Creates the default config for a newly summoned NPC. */
    public static NYDOCustomNpcConfig defaults() {
        // The regen values passed below are the same 0.015 and 0.04 fractions of the rank's chakra
        // capacity that the compact constructor uses as fallbacks.
        NYDOCustomNpcRank rank = NYDOCustomNpcRank.GENIN;
        return new NYDOCustomNpcConfig("NYDO Ninja", NYDOCustomNpcModelRegistry.NINJA,
                DEFAULT_TEXTURE, 1.0F, NYDOCustomNpcVisualConfig.defaults(),
                NYDOCustomNpcAiMode.NYDO, NYDOCustomNpcRole.COMBATANT, rank,
                NYDOAIFactions.NORMAL_NINJA_ID, NinjaShopType.WEAPONS, null,
                rank.maxHealth(), rank.chakraCapacity(), rank.chakraCapacity() * 0.015D,
                rank.chakraCapacity() * 0.04D, 0.0D, NYDOCustomNpcMovementMode.WANDER,
                false, BlockPos.f_121853_, 16.0D, NYDOCustomNpcRespawnMode.NEVER, 30,
                "basic_taijutsu", List.of(),
                NYDOCustomNpcInventoryConfig.empty());
    }

    /** Compatibility view: item selected by the first attached jutsu. */
    public ResourceLocation jutsuItemId() {
        // Only the first selection decides the item; an empty loadout yields NO_JUTSU_ITEM.
        return jutsuLoadout.isEmpty() ? NO_JUTSU_ITEM : jutsuLoadout.get(0).itemId();
    }

    /** Compatibility view: jutsu indices attached to {@link #jutsuItemId()}. */
    public List<Integer> jutsuIndices() {
        // Collects the indices of every selection that shares the first selection's item, in
        // loadout order. For example, [(A,1),(B,2),(A,3)] gives item A and indices [1,3]; B's
        // entry does not appear in this view.
        ResourceLocation first = jutsuItemId();
        if (NO_JUTSU_ITEM.equals(first)) return List.of();
        return jutsuLoadout.stream()
                .filter(value -> value.itemId().equals(first))
                .map(NYDOCustomNpcJutsuSelection::jutsuIndex)
                .toList();
    }

    /** Serializes the validated configuration. */
    public CompoundTag save() {
        // Enums are stored by name() so that load() can match them back with Enum.valueOf.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128359_("Model", modelId.toString());
        tag.m_128359_("Texture", texture.toString());
        tag.m_128350_("Scale", scale);
        tag.m_128365_("Visual", visual.save());
        tag.m_128359_("AiMode", aiMode.name());
        tag.m_128359_("Role", role.name());
        tag.m_128359_("Rank", rank.name());
        tag.m_128359_("Faction", factionId.toString());
        tag.m_128359_("Shop", shopType.name());
        // The key is absent when no custom shop is set; load() reads a blank value back as null.
        if (customShopId != null) tag.m_128359_("CustomShop", customShopId.toString());
        tag.m_128347_("MaxHealth", maxHealth);
        tag.m_128347_("ChakraCapacity", chakraCapacity);
        tag.m_128347_("CombatChakraRegen", combatChakraRegen);
        tag.m_128347_("IdleChakraRegen", idleChakraRegen);
        tag.m_128347_("HealthRegenPerSecond", healthRegenPerSecond);
        tag.m_128359_("MovementMode", movementMode.name());
        tag.m_128379_("CustomHome", customHome);
        // The home is stored as three separate int keys; load() uses them only when all three are
        // present.
        tag.m_128405_("HomeX", homePosition.m_123341_());
        tag.m_128405_("HomeY", homePosition.m_123342_());
        tag.m_128405_("HomeZ", homePosition.m_123343_());
        tag.m_128347_("HomeRadius", homeRadius);
        tag.m_128359_("RespawnMode", respawnMode.name());
        tag.m_128405_("RespawnDelaySeconds", respawnDelaySeconds);
        tag.m_128359_("TaijutsuStyle", taijutsuStyleId);
        tag.m_128365_("Inventory", inventory.save());
        // Each selection becomes a compound holding the Item id string and the Index int, kept in
        // loadout order.
        ListTag loadoutTag = new ListTag();
        for (NYDOCustomNpcJutsuSelection selection : jutsuLoadout) {
            CompoundTag selected = new CompoundTag();
            selected.m_128359_("Item", selection.itemId().toString());
            selected.m_128405_("Index", selection.jutsuIndex());
            loadoutTag.add(selected);
        }
        tag.m_128365_("JutsuLoadout", loadoutTag);
        // The single-item view derived from the loadout is also written, so the JutsuItem and
        // JutsuIndices keys read by load()'s fallback branch stay filled.
        tag.m_128359_("JutsuItem", jutsuItemId().toString());
        tag.m_128385_("JutsuIndices", jutsuIndices().stream().mapToInt(Integer::intValue).toArray());
        return tag;
    }

    /** Loads configuration and honors either the selected loadout or an older one-style tag. */
    public static NYDOCustomNpcConfig load(CompoundTag tag) {
        // Built first so that each absent key can take its default value.
        NYDOCustomNpcConfig fallback = defaults();
        // A null tag yields the plain defaults.
        if (tag == null) return fallback;
        // 9 = list tag, 10 = compound tag
        List<NYDOCustomNpcJutsuSelection> loadout = tag.m_128425_("JutsuLoadout", 9)
                ? loadJutsuLoadout(tag.m_128437_("JutsuLoadout", 10))
                : legacyLoadout(
                resource(tag.m_128461_("JutsuItem"), fallback.jutsuItemId()),
                Arrays.stream(tag.m_128465_("JutsuIndices")).boxed().toList());
        // A home with any of the three coordinate keys missing falls back to the default home as a
        // whole.
        BlockPos loadedHome = tag.m_128441_("HomeX")
                && tag.m_128441_("HomeY") && tag.m_128441_("HomeZ")
                ? new BlockPos(tag.m_128451_("HomeX"), tag.m_128451_("HomeY"), tag.m_128451_("HomeZ"))
                : fallback.homePosition;
        // Every argument has a fallback, so a partial tag still loads. Missing booleans read as
        // false, and unknown enum names revert to the default. The constructor then clamps
        // whatever numbers were stored, so a saved health of -5 loads as the rank's value.
        return new NYDOCustomNpcConfig(tag.m_128461_("Name"),
                resource(tag.m_128461_("Model"), fallback.modelId),
                resource(tag.m_128461_("Texture"), fallback.texture),
                tag.m_128441_("Scale") ? tag.m_128457_("Scale") : fallback.scale,
                tag.m_128441_("Visual")
                        ? NYDOCustomNpcVisualConfig.load(tag.m_128469_("Visual"))
                        : fallback.visual,
                enumValue(NYDOCustomNpcAiMode.class, tag.m_128461_("AiMode"), fallback.aiMode),
                enumValue(NYDOCustomNpcRole.class, tag.m_128461_("Role"), fallback.role),
                enumValue(NYDOCustomNpcRank.class, tag.m_128461_("Rank"), fallback.rank),
                resource(tag.m_128461_("Faction"), fallback.factionId),
                enumValue(NinjaShopType.class, tag.m_128461_("Shop"), fallback.shopType),
                nullableResource(tag.m_128461_("CustomShop")),
                tag.m_128441_("MaxHealth") ? tag.m_128459_("MaxHealth") : fallback.maxHealth,
                tag.m_128441_("ChakraCapacity") ? tag.m_128459_("ChakraCapacity") : fallback.chakraCapacity,
                tag.m_128441_("CombatChakraRegen") ? tag.m_128459_("CombatChakraRegen") : fallback.combatChakraRegen,
                tag.m_128441_("IdleChakraRegen") ? tag.m_128459_("IdleChakraRegen") : fallback.idleChakraRegen,
                tag.m_128441_("HealthRegenPerSecond")
                        ? tag.m_128459_("HealthRegenPerSecond") : fallback.healthRegenPerSecond,
                enumValue(NYDOCustomNpcMovementMode.class, tag.m_128461_("MovementMode"), fallback.movementMode),
                tag.m_128441_("CustomHome") && tag.m_128471_("CustomHome"),
                loadedHome, tag.m_128441_("HomeRadius") ? tag.m_128459_("HomeRadius") : fallback.homeRadius,
                enumValue(NYDOCustomNpcRespawnMode.class, tag.m_128461_("RespawnMode"), fallback.respawnMode),
                tag.m_128441_("RespawnDelaySeconds") ? tag.m_128451_("RespawnDelaySeconds") : fallback.respawnDelaySeconds,
                tag.m_128441_("TaijutsuStyle") ? tag.m_128461_("TaijutsuStyle") : fallback.taijutsuStyleId,
                loadout,
                tag.m_128425_("Inventory", 10)
                        ? NYDOCustomNpcInventoryConfig.load(tag.m_128469_("Inventory"))
                        : fallback.inventory);
    }

    /** Parses and validates persisted (item, jutsu) pairs. */
    private static List<NYDOCustomNpcJutsuSelection> loadJutsuLoadout(ListTag list) {
        // Reads at most 32 list positions, and invalid entries still use up positions: a list of
        // 40 whose first 5 entries are bad yields 27 selections.
        ArrayList<NYDOCustomNpcJutsuSelection> values = new ArrayList<>();
        for (int i = 0; i < Math.min(list.size(), MAX_SELECTED_JUTSUS); i++) {
            CompoundTag tag = list.m_128728_(i);
            ResourceLocation item = ResourceLocation.m_135820_(tag.m_128461_("Item"));
            int index = tag.m_128451_("Index");
            // Entries whose item string does not parse, or whose index is outside 0 to 255, are
            // skipped rather than failing the load.
            if (item != null && index >= 0 && index <= 255) {
                values.add(new NYDOCustomNpcJutsuSelection(item, index));
            }
        }
        return values;
    }

    /** Treats the old item+indices representation as a selected ordered loadout. */
    private static List<NYDOCustomNpcJutsuSelection> legacyLoadout(
            ResourceLocation item, List<Integer> indices) {
        // A null item, the NO_JUTSU_ITEM sentinel or a null index list means no loadout.
        if (item == null || NO_JUTSU_ITEM.equals(item) || indices == null) return List.of();
        // Null and out-of-range indices are dropped and order is kept. Duplicates and the 32 cap
        // are left to sanitizeJutsuLoadout.
        return indices.stream().filter(index -> index != null && index >= 0 && index <= 255)
                .map(index -> new NYDOCustomNpcJutsuSelection(item, index))
                .toList();
    }

    /** Collapses duplicate selections by stable-key and enforces the fixed loadout ceiling. */
    private static List<NYDOCustomNpcJutsuSelection> sanitizeJutsuLoadout(
            List<NYDOCustomNpcJutsuSelection> values) {
        // Null and empty input both give an immutable empty list.
        if (values == null || values.isEmpty()) return List.of();
        // Keyed by stableKey so the first selection with a given key wins and insertion order is
        // kept.
        LinkedHashMap<String, NYDOCustomNpcJutsuSelection> unique = new LinkedHashMap<>();
        for (NYDOCustomNpcJutsuSelection value : values) {
            // Drops null entries, entries using the sentinel item and indices outside 0 to 255
            // before they reach the map.
            if (value == null || NO_JUTSU_ITEM.equals(value.itemId())
                    || value.jutsuIndex() < 0 || value.jutsuIndex() > 255) continue;
            unique.putIfAbsent(value.stableKey(), value);
            // Stops as soon as 32 distinct selections are collected; later ones are ignored.
            if (unique.size() >= MAX_SELECTED_JUTSUS) break;
        }
        // Returns an immutable copy, so the record's loadout cannot be changed through the
        // caller's list.
        return List.copyOf(unique.values());
    }

    private static String sanitizeName(String value) {
        if (value == null) return "NYDO Ninja";
        String clean = value.replaceAll("[\\p{Cntrl}\\u00A7]", "").trim();
        if (clean.isEmpty()) clean = "NYDO Ninja";
        // Truncation happens after trimming, so the result is at most 48 characters and never
        // empty.
        return clean.substring(0, Math.min(MAX_NAME_LENGTH, clean.length()));
    }

    private static ResourceLocation sanitizeTexture(ResourceLocation value) {
        // Only the path is checked, which must start with textures/ and end with .png; any
        // namespace is accepted, and anything else becomes DEFAULT_TEXTURE.
        return value != null && value.m_135815_().startsWith("textures/")
                && value.m_135815_().endsWith(".png") ? value : DEFAULT_TEXTURE;
    }

    private static BlockPos sanitizeHome(BlockPos value) {
        if (value == null) return BlockPos.f_121853_;
        // X and Z are clamped to plus or minus 30,000,000 and Y to plus or minus 2048.
        return new BlockPos(
                Mth.m_14045_(value.m_123341_(), -30_000_000, 30_000_000),
                Mth.m_14045_(value.m_123342_(), -2048, 2048),
                Mth.m_14045_(value.m_123343_(), -30_000_000, 30_000_000));
    }

    private static double boundedPositive(double value, double fallback, double maximum) {
        // Zero counts as invalid here, so boundedPositive(0, 16, 256) returns 16. Infinity also
        // takes the fallback rather than the maximum.
        return Double.isFinite(value) && value > 0.0D ? Math.min(value, maximum) : fallback;
    }

    private static double boundedNonNegative(double value, double fallback, double maximum) {
        // Unlike boundedPositive, zero is kept: boundedNonNegative(0, 5, 100) returns 0.
        return Double.isFinite(value) && value >= 0.0D ? Math.min(value, maximum) : fallback;
    }

    private static ResourceLocation resource(String value, ResourceLocation fallback) {
        // A string that does not parse as a resource location yields null, which selects the
        // fallback.
        ResourceLocation parsed = ResourceLocation.m_135820_(value);
        return parsed == null ? fallback : parsed;
    }

    private static ResourceLocation nullableResource(String value) {
        // A blank string means no custom shop; a non-blank but invalid one also yields null
        // through the parse.
        return value == null || value.isBlank() ? null : ResourceLocation.m_135820_(value);
    }

    private static <E extends Enum<E>> E enumValue(Class<E> type, String value, E fallback) {
        // The match is exact and case-sensitive against constant names, as written by save(); an
        // unknown name returns the fallback.
        try { return Enum.valueOf(type, value); }
        catch (IllegalArgumentException exception) { return fallback; }
    }

    private static ResourceLocation id(String path) {
        // Builds ids in the quavivel namespace, such as DEFAULT_TEXTURE.
        return new ResourceLocation("quavivel", path);
    }

    private static ResourceLocation minecraft(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
