/*
 * Immutable mission definition whose compact constructor normalizes every field, so both direct
 * construction and load() yield clamped, capped and de-duplicated values. save() writes the record
 * into an NBT compound under fixed keys, and load() reads the same keys back and rebuilds it
 * through the constructor. When a tag has no "Objectives" list, load() builds one objective from
 * the older flat ObjectiveType, ObjectiveTarget and RequiredAmount keys. Unknown source or rank
 * names fall back to ADMIN and D.
 */
package net.quavivel.mission;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public record NYDOMissionDefinition(
        ResourceLocation id, NYDOMissionSource source, NinjaMissionRank rank,
        String title, String description, boolean translatedText,
        List<NYDOMissionObjectiveDefinition> objectives,
        double rewardNinjaXp, long rewardRyo, List<ItemStack> rewardItems,
        ResourceLocation giverFaction, List<ResourceLocation> prerequisites,
        ResourceLocation nextMissionId, boolean repeatable,
        long repeatCooldownTicks, boolean enabled
) {
    /**
     * These caps apply both in the constructor and when reading tags; extra objectives or reward
     * items are dropped, not rejected.
     */
    public static final int MAX_OBJECTIVES = 16;
    public static final int MAX_REWARD_ITEMS = 16;
    public static final ResourceLocation NEUTRAL =
            new ResourceLocation("quavivel", "neutral");

    /**
     * Runs for every construction, including load(). A null id throws, and sanitizeObjectives
     * throws when no usable objective exists; null source, rank and faction fall back to ADMIN, D
     * and NEUTRAL instead.
     */
    public NYDOMissionDefinition {
        if (id == null) throw new IllegalArgumentException("NYDO mission id is required");
        source = source == null ? NYDOMissionSource.ADMIN : source;
        rank = rank == null ? NinjaMissionRank.D : rank;
        // The second argument is built from the id path, so for id quavivel:scout it is
        // mission.quavivel.scout.title; titles are limited to 160 and descriptions to 1024.
        title = NYDOMissionObjectiveDefinition.sanitizeText(
                title, "mission.quavivel." + id.m_135815_() + ".title", 160);
        description = NYDOMissionObjectiveDefinition.sanitizeText(
                description, "mission.quavivel." + id.m_135815_() + ".desc", 1024);
        objectives = sanitizeObjectives(objectives);
        // Non-finite XP (NaN or infinity) becomes 0; finite values are clamped to 0..1e9, so -5
        // becomes 0 and 2e9 becomes 1e9. Ryo is clamped the same way.
        rewardNinjaXp = Double.isFinite(rewardNinjaXp) ? Math.max(0D, Math.min(1_000_000_000D, rewardNinjaXp)) : 0D;
        rewardRyo = Math.max(0, Math.min(1_000_000_000L, rewardRyo));
        rewardItems = sanitizeItems(rewardItems);
        giverFaction = giverFaction == null ? NEUTRAL : giverFaction;
        prerequisites = sanitizeIds(prerequisites, 32);
        // A next-mission id equal to this mission's own id is cleared to null.
        if (id.equals(nextMissionId)) nextMissionId = null;
        // Clamped to 0..630,720,000 ticks, which is 20 * 86,400 * 365, one year at 20 ticks per
        // second.
        repeatCooldownTicks = Math.max(0L, Math.min(20L * 86_400L * 365L, repeatCooldownTicks));
    }

    /**
     * NextMission is written only when set; load() turns a null or blank value back into null
     * through nullableResource.
     */
    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        // load() never reads SchemaVersion; it tells the layouts apart by whether an Objectives
        // list is present.
        out.m_128405_("SchemaVersion", 2);
        out.m_128359_("Id", id.toString());
        out.m_128359_("Source", source.name());
        out.m_128359_("Rank", rank.name());
        out.m_128359_("Title", title);
        out.m_128359_("Description", description);
        out.m_128379_("TranslatedText", translatedText);
        ListTag objectiveTags = new ListTag();
        objectives.forEach(objective -> objectiveTags.add(objective.save()));
        out.m_128365_("Objectives", objectiveTags);
        out.m_128347_("RewardNinjaXp", rewardNinjaXp);
        out.m_128356_("RewardRyo", rewardRyo);
        ListTag rewards = new ListTag();
        rewardItems.forEach(stack -> rewards.add(stack.m_41739_(new CompoundTag())));
        out.m_128365_("RewardItems", rewards);
        out.m_128359_("GiverFaction", giverFaction.toString());
        ListTag prerequisiteTags = new ListTag();
        // Each prerequisite is wrapped in its own compound under Id, matching the compound-typed
        // (10) entries load() reads.
        prerequisites.forEach(value -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", value.toString());
            prerequisiteTags.add(tag);
        });
        out.m_128365_("Prerequisites", prerequisiteTags);
        if (nextMissionId != null) out.m_128359_("NextMission", nextMissionId.toString());
        out.m_128379_("Repeatable", repeatable);
        out.m_128356_("RepeatCooldown", repeatCooldownTicks);
        out.m_128379_("Enabled", enabled);
        return out;
    }

    /**
     * Every value passes through the constructor again, so out-of-range numbers in a stored tag
     * are clamped on load rather than rejected. Throws when the id does not parse or no objective
     * survives.
     */
    public static NYDOMissionDefinition load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
        if (id == null) throw new IllegalArgumentException("Invalid NYDO mission id");

        List<NYDOMissionObjectiveDefinition> objectives = new ArrayList<>();
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("Objectives", 9)) {
            ListTag objectiveTags = tag.m_128437_("Objectives", 10);
            for (int i = 0; i < Math.min(MAX_OBJECTIVES, objectiveTags.size()); i++) {
                objectives.add(NYDOMissionObjectiveDefinition.load(objectiveTags.m_128728_(i)));
            }
        } else {
            // Older flat layout: a single objective named objective_1 is built. The same type
            // string is parsed both as objective type and as location kind, and
            // NYDOMissionLocationKind.parse gives COORDINATE for a name it does not know.
            String typeName = tag.m_128461_("ObjectiveType");
            ResourceLocation targetId = ResourceLocation.m_135820_(tag.m_128461_("ObjectiveTarget"));
            NYDOMissionObjectiveType type = NYDOMissionObjectiveType.parse(typeName);
            ItemStack targetStack = ItemStack.f_41583_;
            // A target stack is built only for FETCH with a registered item; FETCH also sets the
            // consume-items argument to true. The objective gets radius 8 and an empty label.
            if (type == NYDOMissionObjectiveType.FETCH && targetId != null) {
                Item item = ForgeRegistries.ITEMS.getValue(targetId);
                if (item != null) targetStack = new ItemStack(item);
            }
            objectives.add(new NYDOMissionObjectiveDefinition(
                    "objective_1", type, targetId, targetStack,
                    tag.m_128451_("RequiredAmount"), type == NYDOMissionObjectiveType.FETCH,
                    NYDOMissionLocationKind.parse(typeName),
                    NYDOMissionObjectiveDefinition.OVERWORLD, BlockPos.f_121853_,
                    8D, ""));
        }

        List<ItemStack> rewards = new ArrayList<>();
        ListTag rewardTags = tag.m_128437_("RewardItems", 10);
        // Only the first 16 entries are read; entries whose stack fails the check are skipped.
        for (int i = 0; i < Math.min(MAX_REWARD_ITEMS, rewardTags.size()); i++) {
            ItemStack stack = ItemStack.m_41712_(rewardTags.m_128728_(i));
            if (!stack.m_41619_()) rewards.add(stack);
        }

        List<ResourceLocation> prerequisites = new ArrayList<>();
        ListTag prerequisiteTags = tag.m_128437_("Prerequisites", 10);
        // No cap here; the constructor's sanitizeIds keeps at most 32 distinct ids.
        for (int i = 0; i < prerequisiteTags.size(); i++) {
            ResourceLocation value = ResourceLocation.m_135820_(prerequisiteTags.m_128728_(i).m_128461_("Id"));
            if (value != null) prerequisites.add(value);
        }

        NYDOMissionSource source = parseSource(tag.m_128461_("Source"));
        NinjaMissionRank rank = parseRank(tag.m_128461_("Rank"));
        // The last argument makes Enabled default to true when the key is absent, so tags written
        // without it load as enabled.
        return new NYDOMissionDefinition(id, source, rank,
                tag.m_128461_("Title"), tag.m_128461_("Description"),
                tag.m_128471_("TranslatedText"), objectives,
                tag.m_128459_("RewardNinjaXp"), tag.m_128454_("RewardRyo"), rewards,
                nullableResource(tag.m_128461_("GiverFaction")), prerequisites,
                nullableResource(tag.m_128461_("NextMission")),
                tag.m_128471_("Repeatable"), tag.m_128454_("RepeatCooldown"),
                !tag.m_128441_("Enabled") || tag.m_128471_("Enabled"));
    }

    /**
     * Rejects null or empty input, skips null entries and keeps at most 16. Duplicate ids get a
     * per-entry suffix starting at 2, so ids a, a, a become a, a_2, a_3; a renamed objective is
     * rebuilt with every other field unchanged.
     */
    private static List<NYDOMissionObjectiveDefinition> sanitizeObjectives(List<NYDOMissionObjectiveDefinition> values) {
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("A NYDO mission requires at least one objective");
        }
        List<NYDOMissionObjectiveDefinition> out = new ArrayList<>();
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (NYDOMissionObjectiveDefinition value : values) {
            if (value == null || out.size() >= MAX_OBJECTIVES) continue;
            String id = value.id();
            int suffix = 2;
            while (!ids.add(id)) id = value.id() + "_" + suffix++;
            out.add(id.equals(value.id()) ? value : new NYDOMissionObjectiveDefinition(
                    id, value.type(), value.targetId(), value.targetStack(),
                    value.requiredAmount(), value.consumeItems(), value.locationKind(),
                    value.dimensionId(), value.position(), value.radius(), value.label()));
        }
        // Reached only when the list was non-empty but every entry was null.
        if (out.isEmpty()) throw new IllegalArgumentException("A NYDO mission requires a valid objective");
        return List.copyOf(out);
    }

    private static List<ItemStack> sanitizeItems(List<ItemStack> values) {
        if (values == null) return List.of();
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack value : values) {
            if (value != null && !value.m_41619_() && out.size() < MAX_REWARD_ITEMS) out.add(value.m_41777_());
        }
        return List.copyOf(out);
    }

    /**
     * Drops nulls and equal duplicates, keeps first-seen order, then truncates; with limit 32, a
     * list of 40 distinct ids keeps the first 32.
     */
    private static List<ResourceLocation> sanitizeIds(List<ResourceLocation> values, int limit) {
        if (values == null) return List.of();
        return values.stream().filter(Objects::nonNull).distinct().limit(limit).toList();
    }

    /**
     * valueOf is case-sensitive, so "admin" or any unknown name falls back to ADMIN; save() writes
     * name(), which round-trips exactly.
     */
    private static NYDOMissionSource parseSource(String value) {
        try {
            return NYDOMissionSource.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return NYDOMissionSource.ADMIN;
        }
    }

    /**
     * Same fallback as parseSource, with D for unknown rank names.
     */
    private static NinjaMissionRank parseRank(String value) {
        try {
            return NinjaMissionRank.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return NinjaMissionRank.D;
        }
    }

    /**
     * Null or blank strings give null rather than being parsed.
     */
    private static ResourceLocation nullableResource(String value) {
        return value == null || value.isBlank() ? null : ResourceLocation.m_135820_(value);
    }
}
