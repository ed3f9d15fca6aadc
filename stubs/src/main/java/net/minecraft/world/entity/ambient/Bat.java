// Stand-in for net.minecraft.world.entity.ambient.Bat (Minecraft 1.20.1): the bat.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bat extends AmbientCreature {
    public Bat(EntityType<? extends Bat> type, Level level) { super(type, level); }
}
