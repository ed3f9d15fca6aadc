// Stand-in for net.minecraftforge.event.level.ExplosionEvent (Forge 47): explosion start and detonation.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() { return level; }

    public Explosion getExplosion() { return explosion; }

    /** Before the explosion; cancelling stops it. */
    @Cancelable
    public static class Start extends ExplosionEvent {
        public Start(Level level, Explosion explosion) {
            super(level, explosion);
        }
    }

    /** After the affected blocks and entities are known, before they are hit. */
    public static class Detonate extends ExplosionEvent {
        /**
         * entityList is dropped; Forge keeps it for getAffectedEntities().
         */
        public Detonate(Level level, Explosion explosion, List<Entity> entityList) {
            super(level, explosion);
        }

        public List<BlockPos> getAffectedBlocks() { return getExplosion().m_46081_(); }
    }
}
