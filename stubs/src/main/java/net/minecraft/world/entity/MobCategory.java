// Stand-in for net.minecraft.world.entity.MobCategory (Minecraft 1.20.1): spawn category of an entity type.
package net.minecraft.world.entity;

/**
 * Lacks the real spawn caps and despawn ranges.
 */
public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
