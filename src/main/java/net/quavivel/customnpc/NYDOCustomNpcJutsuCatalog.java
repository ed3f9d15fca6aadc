/*
 * Builds, on first use, a sorted list with one entry per jutsu of every registered item that is an
 * ItemJutsu.Base, and answers queries over that cached list. Each entry gets a generated AI action
 * and descriptor derived from the jutsu's rank, base power and chakra usage, plus a reason key
 * when a type or name check rules it out for NPCs. selected narrows the list to a config's chosen,
 * compatible and affordable jutsu, and resolve finds one of those by descriptor id.
 */
package net.quavivel.customnpc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.ai.NYDOAIActionDefinition;
import net.quavivel.ai.NYDOAIActionMarkers;
import net.quavivel.ai.NYDOAICombatTag;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.item.ItemJutsu;

/**
 * Builds NPC eligibility entries from the registered items, including every jutsu
 * of every multi-jutsu item. Excluded jutsu carry a reason key.
 */
public final class NYDOCustomNpcJutsuCatalog {
    /**
     * Written once under the class lock and read without it; volatile makes the finished list
     * visible to other threads. Items registered after the first call to all() are not included.
     */
    private static volatile List<Entry> cached;

    public record Entry(ResourceLocation itemId, int jutsuIndex, Item item, ItemJutsu.Base holder,
                        ItemJutsu.JutsuEnum jutsu, NYDOAIJutsuDescriptor descriptor,
                        boolean npcCompatible, String incompatibilityReason) {
        /**
         * Uses the same itemId#index format as NYDOCustomNpcJutsuSelection.stableKey, and selected
         * matches entries by comparing these strings with the keys of the config's loadout values.
         */
        public String stableKey() { return itemId + "#" + jutsuIndex; }
        public ItemStack displayStack() { return new ItemStack(item); }
    }

    public static List<Entry> all() {
        List<Entry> result = cached;
        if (result != null) return result;
        // The second null check inside the lock stops two threads that both saw null from building
        // the list twice.
        synchronized (NYDOCustomNpcJutsuCatalog.class) {
            if (cached == null) cached = build();
            return cached;
        }
    }

    public static List<ResourceLocation> itemIds() {
        // Ids come out in the catalog's sort order, each once.
        return all().stream().map(Entry::itemId).distinct().toList();
    }

    public static List<Entry> entriesFor(ResourceLocation itemId) {
        if (itemId == null) return List.of();
        return all().stream().filter(entry -> entry.itemId().equals(itemId)).toList();
    }

    public static List<Entry> selected(NYDOCustomNpcConfig config) {
        if (config == null || config.jutsuLoadout().isEmpty()) return List.of();
        Set<String> selected = new HashSet<>();
        config.jutsuLoadout().forEach(value -> selected.add(value.stableKey()));
        // Keeps an entry only if it is NPC compatible, its key is in the loadout, and its
        // descriptor cost is at most the config's chakra capacity; e.g. a cost of 25 against a
        // capacity of 20 is left out even when chosen.
        return all().stream()
                .filter(Entry::npcCompatible)
                .filter(entry -> selected.contains(entry.stableKey()))
                .filter(entry -> entry.descriptor().chakraCost() <= config.chakraCapacity())
                .toList();
    }

    @Nullable
    public static Entry resolve(NYDOCustomNpcConfig config, ResourceLocation descriptorId) {
        if (descriptorId == null) return null;
        // Searches only selected(config), so an incompatible, unchosen or too costly jutsu
        // resolves to null.
        for (Entry entry : selected(config)) if (entry.descriptor().id().equals(descriptorId)) return entry;
        return null;
    }

    private static List<Entry> build() {
        List<Entry> entries = new ArrayList<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (!(item instanceof ItemJutsu.Base holder)) continue;
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
            if (itemId == null) continue;
            for (ItemJutsu.JutsuEnum jutsu : holder.getJutsuList()) {
                String rejection = incompatibilityReason(jutsu);
                entries.add(new Entry(itemId, jutsu.index, item, holder, jutsu,
                        descriptor(itemId, jutsu), rejection == null, rejection));
            }
        }
        // Sorted by item id text, then by jutsu index, and List.copyOf makes the result
        // unmodifiable.
        entries.sort(Comparator.comparing((Entry entry) -> entry.itemId().toString())
                .thenComparingInt(Entry::jutsuIndex));
        return List.copyOf(entries);
    }

    /**
     * Checks run in order and the first match wins, so a name containing both clone and armor gets
     * clone_cascade; name checks are substring tests on the lowercased name, and a null name
     * matches none of them.
     */
    @Nullable private static String incompatibilityReason(ItemJutsu.JutsuEnum jutsu) {
        if (jutsu.jutsu.handlesChakraConsumption()) return "continuous_chakra";
        if (jutsu.getType() == ItemJutsu.JutsuEnum.Type.TAIJUTSU) return "taijutsu_style";
        String name = jutsu.unlocalizedName == null ? "" : jutsu.unlocalizedName.toLowerCase(Locale.ROOT);
        if (name.contains("clone") || name.contains("bunshin") || name.contains("limbo")) return "clone_cascade";
        if (name.contains("replacement") || name.contains("camouflage") || name.contains("transform")
                || name.contains("hiraishin") || name.contains("chakra_mode")
                || name.contains("sagemode") || name.contains("sage_mode")
                || name.contains("susanoo") || name.contains("armor")
                || name.contains("levitation") || name.contains("flight")
                || name.contains("stage2") || name.contains("inhaling")
                || name.contains("absorb")) return "special_adapter";
        return null;
    }

    private static NYDOAIJutsuDescriptor descriptor(ResourceLocation itemId, ItemJutsu.JutsuEnum jutsu) {
        // Rank letters are compared upper-cased: C, B, A and S give windups of 8, 12, 16 and 20
        // ticks and cooldowns of 50, 70, 100 and 140; any other letter gets 6 and 35.
        int windup = switch (Character.toUpperCase(jutsu.rank)) {
            case 'C' -> 8;
            case 'B' -> 12;
            case 'A' -> 16;
            case 'S' -> 20;
            default -> 6;
        };
        int cooldown = switch (Character.toUpperCase(jutsu.rank)) {
            case 'C' -> 50;
            case 'B' -> 70;
            case 'A' -> 100;
            case 'S' -> 140;
            default -> 35;
        };
        // Only rank S reaches 40; the preferred range is min(14, range), which is 14 in both
        // cases.
        double range = Character.toUpperCase(jutsu.rank) == 'S' ? 40.0 : 32.0;
        float power = jutsu.jutsu.getBasePower();
        // Non-finite or non-positive base power becomes 1 and larger values stop at 64; the chakra
        // cost is chakraUsage times this power, floored at 0, e.g. usage 10 with power 2.5 costs
        // 25.
        if (!Float.isFinite(power) || power <= 0.0F) power = 1.0F;
        power = Math.min(power, 64.0F);
        String technique = jutsu.unlocalizedName == null ? "jutsu"
                : jutsu.unlocalizedName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
        // Built from the item id fields and the jutsu index, so two jutsu of one item get
        // different ids even when their technique text is the same.
        String suffix = itemId.m_135827_() + "/" + itemId.m_135815_() + "/" + jutsu.index + "/" + technique;
        // The cancel cooldown is half the windup but at least 5 (rank B gives 6, an unknown rank
        // gives 5), and the PROJECTILE_RELEASE marker is placed at the windup tick count.
        NYDOAIActionDefinition action = NYDOAIActionDefinition.builder(id("custom_npc/jutsu_action/" + suffix))
                .windupTicks(windup).activeTicks(1).recoveryTicks(10).cooldownTicks(cooldown)
                .cancelCooldownTicks(Math.max(5, windup / 2)).priority(125)
                .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
                .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
                .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
                .movement(NYDOAIActionDefinition.MovementPolicy.SLOWED, 0.25F)
                .maxTurnDegreesPerTick(24.0F)
                .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, windup).build();
        return NYDOAIJutsuDescriptor.builder(id("custom_npc/jutsu/" + suffix), action)
                .chakraCost(Math.max(0.0, jutsu.chakraUsage * power)).range(1.5, range)
                .preferredRange(Math.min(14.0, range)).baseUtility(1.25).power(power)
                .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
                .build();
    }

    private NYDOCustomNpcJutsuCatalog() {}

    private static ResourceLocation id(String path) { return new ResourceLocation("quavivel", path); }
}
