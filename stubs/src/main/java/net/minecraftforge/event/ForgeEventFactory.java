// Stand-in for net.minecraftforge.event.ForgeEventFactory (Forge 47): helpers that post events and read the answer.
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.eventbus.api.Event;

public class ForgeEventFactory {
    /** Whether the entity may change the world: an event result, else the mobGriefing game rule. */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        if (entity == null) return level.m_46469_().m_46207_(GameRules.f_46132_);
        EntityMobGriefingEvent event = new EntityMobGriefingEvent(entity);
        MinecraftForge.EVENT_BUS.post(event);
        Event.Result result = event.getResult();
        return result == Event.Result.DEFAULT ? level.m_46469_().m_46207_(GameRules.f_46132_) : result == Event.Result.ALLOW;
    }
}
