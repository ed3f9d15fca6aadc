// Stand-in for net.minecraft.world.level.material.MapColor (Minecraft 1.20.1): a map colour id.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor f_283762_ = new MapColor(1, 8368696);
    public static final MapColor f_283864_ = new MapColor(12, 4210943);
    public static final MapColor f_283927_ = new MapColor(22, 10066329);
    public static final MapColor f_283869_ = new MapColor(29, 1644825);

    public final int f_283805_;
    public final int f_283871_;

    /**
     * Public and unregistered, where vanilla's private constructor files each colour by id.
     */
    public MapColor(int id, int col) { this.f_283805_ = id; this.f_283871_ = col; }
}
