// Stand-in for net.minecraft.world.entity.npc.Villager (Minecraft 1.20.1): the villager, with its data and trade experience.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private VillagerData villagerData = new VillagerData("plains", "none", 1);
    private int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public VillagerData m_7141_() { return villagerData; }
    public void m_34375_(VillagerData data) { this.villagerData = data; }
    public void m_35546_(int xp) { this.villagerXp = xp; }

    /**
     * The partner is ignored; Minecraft picks the child's type from a parent or the biome.
     */
    @Override public Villager m_142606_(ServerLevel level, AgeableMob partner) { return EntityType.f_20492_.m_20615_(level); }
}
