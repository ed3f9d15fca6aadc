// Stand-in for net.minecraftforge.event.level.SleepFinishedTimeEvent (Forge 47): everyone slept; sets the new time.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;

public class SleepFinishedTimeEvent extends LevelEvent {

    /**
     * newTime and minTime are dropped; Forge keeps them.
     */
    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        super(level);
    }
}
