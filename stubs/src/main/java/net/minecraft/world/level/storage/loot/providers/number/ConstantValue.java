// Stand-in for net.minecraft.world.level.storage.loot.providers.number.ConstantValue (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.storage.loot.providers.number;

public class ConstantValue {
}
