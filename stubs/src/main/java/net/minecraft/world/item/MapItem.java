// Stand-in for net.minecraft.world.item.MapItem (Minecraft 1.20.1): a filled map, whose tag "map" names saved map data
// kept by the level.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    public MapItem(Item.Properties properties) { super(properties); }

    /** A new filled map centred on the grid cell holding x/z, with fresh map data. */
    public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.f_42573_);
        int id = level.m_7354_();
        level.m_142325_(m_42848_(id), MapItemSavedData.m_164780_(x, z, scale, trackingPosition, unlimitedTracking, level.m_46472_()));
        stack.m_41784_().m_128405_("map", id);
        return stack;
    }

    public static String m_42848_(int id) { return "map_" + id; }

    public static Integer m_151131_(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128425_("map", 99) ? stack.m_41783_().m_128451_("map") : null;
    }
    public static MapItemSavedData m_151128_(Integer id, Level level) { return id == null ? null : level.m_7489_(m_42848_(id)); }
    public static MapItemSavedData m_42853_(ItemStack stack, Level level) { return m_151128_(m_151131_(stack), level); }
}
