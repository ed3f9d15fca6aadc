// Stand-in for net.minecraftforge.common.loot.IGlobalLootModifier (Forge 47): a data-driven loot table modifier.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;

public interface IGlobalLootModifier {
    Codec<? extends IGlobalLootModifier> codec();
}
