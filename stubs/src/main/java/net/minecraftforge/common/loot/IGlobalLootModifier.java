// Stand-in for net.minecraftforge.common.loot.IGlobalLootModifier (Forge 47): a data-driven loot table modifier.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** The "conditions" field of a modifier's JSON (the host decodes no JSON). */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<>() { };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
