// Stand-in for net.minecraft.world.entity.animal.Wolf (Minecraft 1.20.1): the wolf.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    /**
     * Unlike Minecraft, the pup does not inherit a tame parent's owner.
     */
    @Override public Wolf m_142606_(ServerLevel level, AgeableMob partner) { return EntityType.f_20499_.m_20615_(level); }
}
