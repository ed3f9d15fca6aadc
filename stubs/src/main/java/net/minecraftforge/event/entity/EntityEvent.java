// Stand-in for net.minecraftforge.event.entity.EntityEvent (Forge 47): base of entity events.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Fired when an entity's size is recalculated. */
    public static class Size extends EntityEvent {
        private EntityDimensions newSize;
        private float newEyeHeight;

        public Size(Entity entity, Pose pose, EntityDimensions oldSize, EntityDimensions newSize, float oldEyeHeight, float newEyeHeight) {
            super(entity);
            this.newSize = newSize;
            this.newEyeHeight = newEyeHeight;
        }

        public EntityDimensions getNewSize() { return newSize; }

        public void setNewSize(EntityDimensions size) { setNewSize(size, false); }

        /** With updateEyeHeight the eye height follows the new size (vanilla's default: 85% of the height). */
        public void setNewSize(EntityDimensions size, boolean updateEyeHeight) {
            this.newSize = size;
            // Here the eye height is always 85% of the new height, while Forge asks the entity for
            // it.
            if (updateEyeHeight) this.newEyeHeight = size.f_20378_ * 0.85F;
        }

        public void setNewEyeHeight(float value) { this.newEyeHeight = value; }
    }
}
