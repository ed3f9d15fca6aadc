/*
 * A global loot modifier that adds one random scroll to loot. A scroll is any registered item
 * whose path begins with "scroll_". doApply acts only on tables whose path begins with "chests/"
 * and only when the config switch is on. The static rollMobDrop serves mob drops. Both go through
 * randomScroll, which scans the item registry again on each call.
 */
package net.quavivel.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.ModConfig;

/**
 * Puts jutsu scrolls (the items whose id starts with "scroll_") into loot: a chest rolled from a
 * "chests/" table gets one with {@link #CHEST_CHANCE} when the config allows it, and
 * {@link #rollMobDrop} gives a mob's scroll drop with {@link #MOB_DROP_CHANCE}.
 */
public class JutsuScrollLootModifier extends LootModifier {
    public static final float CHEST_CHANCE = 0.2F;
    public static final float MOB_DROP_CHANCE = 0.02F;

    /**
     * Holds only the loot conditions, read by codecStart. codec() returns this to Forge.
     */
    public static final Codec<JutsuScrollLootModifier> CODEC = RecordCodecBuilder.create(
            instance -> codecStart(instance).apply(instance, JutsuScrollLootModifier::new));

    public JutsuScrollLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ResourceLocation table = context.getQueriedLootTableId();
        // A disabled config, a table with no id or any non-chest table returns the loot unchanged.
        // For example, "chests/..." passes and "entities/..." does not.
        if (!ModConfig.ENABLE_JUTSU_SCROLLS_IN_LOOTCHESTS || table == null || !table.m_135815_().startsWith("chests/"))
            return generatedLoot;
        RandomSource random = context.m_230907_();
        // Uses the context's random source. A float below 0.2 adds a scroll, so about one
        // qualifying chest in five gets one.
        if (random.m_188501_() < CHEST_CHANCE) {
            ItemStack scroll = randomScroll(random);
            // randomScroll returns an empty stack when no scroll item is registered, and that
            // stack is not added.
            if (!scroll.m_41619_())
                generatedLoot.add(scroll);
        }
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

    /** A scroll for a mob's drops, or an empty stack (no drop this time). */
    public static ItemStack rollMobDrop(RandomSource random) {
        // With chance 0.02, about one roll in fifty, returns a random scroll; otherwise it returns
        // the shared empty stack. Callers test for emptiness, not null.
        return random.m_188501_() < MOB_DROP_CHANCE ? randomScroll(random) : ItemStack.f_41583_;
    }

    private static ItemStack randomScroll(RandomSource random) {
        // Rebuilt on every call from all registered items, so a "scroll_" path in any namespace
        // qualifies.
        List<Item> scrolls = new ArrayList<>();
        for (Map.Entry<ResourceKey<Item>, Item> entry : ForgeRegistries.ITEMS.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            if (id.m_135815_().startsWith("scroll_"))
                scrolls.add(entry.getValue());
        }
        // Picks a uniform index below the list size. With four scrolls, each has a one-in-four
        // chance.
        return scrolls.isEmpty() ? ItemStack.f_41583_ : new ItemStack(scrolls.get(random.m_188503_(scrolls.size())));
    }
}
