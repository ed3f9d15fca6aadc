// Stand-in for net.minecraft.world.entity.monster.Ravager (Minecraft 1.20.1): the ravager.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Lacks the roar and leaf-breaking.
 */
public class Ravager extends Monster {
    public Ravager(EntityType<? extends Ravager> type, Level level) { super(type, level); }
}
