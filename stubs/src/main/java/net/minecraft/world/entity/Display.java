// Stand-in for net.minecraft.world.entity.Display (Minecraft 1.20.1): display entities; only the item display is used. Rendering is client side, so it only keeps its data.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override protected void m_8097_() { }

    public static class ItemDisplay extends Display {
        private CompoundTag data = new CompoundTag();

        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }

        /**
         * Stored raw; the game parses it into fields.
         */
        @Override protected void m_7378_(CompoundTag tag) { this.data = tag.m_6426_(); }
        @Override protected void m_7380_(CompoundTag tag) { tag.m_128391_(data); }
    }
}
