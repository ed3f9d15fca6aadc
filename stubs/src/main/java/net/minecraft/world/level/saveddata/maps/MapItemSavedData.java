// Stand-in for net.minecraft.world.level.saveddata.maps.MapItemSavedData (Minecraft 1.20.1): a map's centre, scale and
// dimension (no pixels are drawn on this host).
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    public final int f_77885_;
    public final int f_77886_;
    public final ResourceKey<Level> f_77887_;
    public final byte f_77890_;

    private MapItemSavedData(int x, int z, byte scale, ResourceKey<Level> dimension) {
        this.f_77885_ = x; this.f_77886_ = z; this.f_77890_ = scale; this.f_77887_ = dimension;
    }

    /** Fresh data centred on the map grid cell (128 blocks times 2^scale wide) that holds x/z. */
    public static MapItemSavedData m_164780_(double x, double z, byte scale, boolean trackingPosition, boolean unlimitedTracking, ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = (int) (Math.floor((x + 64.0D) / size) * size + size / 2 - 64);
        int cz = (int) (Math.floor((z + 64.0D) / size) * size + size / 2 - 64);
        // The tracking flags are dropped here, unlike the game, which keeps them in the map data.
        return new MapItemSavedData(cx, cz, scale, dimension);
    }

    /** Adds a decoration to the map stack's tag (list "Decorations"), as vanilla does for explorer maps. */
    public static void m_77925_(ItemStack stack, BlockPos pos, String id, MapDecoration.Type type) {
        ListTag list = stack.m_41784_().m_128425_("Decorations", 9) ? stack.m_41783_().m_128437_("Decorations", 10) : new ListTag();
        CompoundTag d = new CompoundTag();
        d.m_128344_("type", type.m_77853_());
        d.m_128359_("id", id);
        d.m_128347_("x", pos.m_123341_());
        d.m_128347_("z", pos.m_123343_());
        d.m_128347_("rot", 180.0D);
        list.add(d);
        stack.m_41784_().m_128365_("Decorations", list);
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("dimension", f_77887_.m_135782_().toString());
        tag.m_128405_("xCenter", f_77885_);
        tag.m_128405_("zCenter", f_77886_);
        tag.m_128344_("scale", f_77890_);
        return tag;
    }
}
