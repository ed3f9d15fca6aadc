// Stand-in for net.minecraft.world.item.TooltipFlag (Minecraft 1.20.1): whether advanced tooltips are on.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean m_7050_();

    record Default(boolean advanced) implements TooltipFlag {
        public static final Default f_256752_ = new Default(false);

        @Override public boolean m_7050_() { return advanced; }
    }
}
