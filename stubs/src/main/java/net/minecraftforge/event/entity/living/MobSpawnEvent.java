// Stand-in for net.minecraftforge.event.entity.living.MobSpawnEvent (Forge 47): mob spawn hooks.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobSpawnEvent extends LivingEvent {
    private final ServerLevelAccessor level;
    private final double x, y, z;

    protected MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) {
        super(mob);
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }

    public ServerLevelAccessor getLevel() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /** Fired before a mob's finalizeSpawn runs; cancelling skips it. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        /**
         * The spawn type is dropped; Forge also takes difficulty, spawn data, tag and spawner,
         * with getters.
         */
        public FinalizeSpawn(Mob entity, ServerLevelAccessor level, double x, double y, double z, MobSpawnType spawnType) {
            super(entity, level, x, y, z);
        }
    }
}
