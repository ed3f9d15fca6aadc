// Stand-in for net.minecraftforge.event.level.SleepFinishedTimeEvent (Forge 47): everyone slept; sets the new time.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;

public class SleepFinishedTimeEvent extends LevelEvent {
    private long newTime;
    private final long minTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        super(level);
        this.newTime = newTime;
        this.minTime = minTime;
    }

    public long getNewTime() { return newTime; }

    public boolean setTimeAddition(long newTimeIn) {
        if (minTime > newTimeIn) return false;
        this.newTime = newTimeIn;
        return true;
    }
}
