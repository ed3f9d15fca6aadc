// Stand-in for net.minecraft.world.entity.monster.ZombieVillager (Minecraft 1.20.1): the zombie villager.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie {
    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) { super(type, level); }
}
