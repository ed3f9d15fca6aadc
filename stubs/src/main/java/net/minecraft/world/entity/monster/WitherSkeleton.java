// Stand-in for net.minecraft.world.entity.monster.WitherSkeleton (Minecraft 1.20.1): the wither skeleton.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * No ranged skeleton base or withering hits.
 */
public class WitherSkeleton extends Monster {
    public WitherSkeleton(EntityType<? extends WitherSkeleton> type, Level level) { super(type, level); }
}
