// Stand-in for net.minecraft.world.entity.monster.warden.Warden (Minecraft 1.20.1): the warden.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * No anger, vibration sensing or sonic boom here.
 */
public class Warden extends Monster {
    public Warden(EntityType<? extends Monster> type, Level level) { super(type, level); }
}
