// Stand-in for net.minecraft.world.entity.monster.ZombieVillager (Minecraft 1.20.1): a zombified villager that keeps its villager data and experience.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.level.Level;

/**
 * No curing or conversion back to a villager here.
 */
public class ZombieVillager extends Zombie {
    private VillagerData villagerData = new VillagerData("plains", "none", 1);
    private int villagerXp;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) { super(type, level); }

    public VillagerData m_7141_() { return villagerData; }
    public void m_34375_(VillagerData data) { this.villagerData = data; }
    public int m_149889_() { return villagerXp; }
}
