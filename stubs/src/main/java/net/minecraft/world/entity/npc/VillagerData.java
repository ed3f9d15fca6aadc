// Stand-in for net.minecraft.world.entity.npc.VillagerData (Minecraft 1.20.1): a villager's type, profession and level, passed on as a whole.
package net.minecraft.world.entity.npc;

public class VillagerData {
    private final String type;
    private final String profession;
    private final int level;

    public VillagerData(String type, String profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }
}
