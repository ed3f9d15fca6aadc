// Stand-in for net.minecraft.world.entity.animal.Cow (Minecraft 1.20.1): the cow.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * No milking here, unlike Minecraft's cow.
 */
public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) { super(type, level); }

    @Override public Cow m_142606_(ServerLevel level, AgeableMob partner) { return EntityType.f_20557_.m_20615_(level); }
}
