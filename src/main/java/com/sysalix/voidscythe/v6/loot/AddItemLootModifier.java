package com.sysalix.voidscythe.v6.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Global loot modifier of type "voidscythe:add_item": when its conditions pass, one stack of the
 * named item is added to the generated loot. Which tables and how often is left to the conditions
 * in the JSON file (for example a loot table id and a random chance).
 */
public final class AddItemLootModifier extends LootModifier {
    /**
     * The conditions are read by codecStart. The item is read by its registry id under the "item"
     * key.
     */
    public static final Codec<AddItemLootModifier> CODEC = RecordCodecBuilder.create(instance -> codecStart(instance)
            .and(ForgeRegistries.ITEMS.getCodec().fieldOf("item").forGetter(modifier -> modifier.item))
            .apply(instance, AddItemLootModifier::new));

    private final Item item;

    public AddItemLootModifier(LootItemCondition[] conditions, Item item) {
        super(conditions);
        this.item = item;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Adds one stack with no tag. It is added even when the table rolled nothing, and the
        // existing loot is kept.
        generatedLoot.add(new ItemStack(this.item));
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
