// Stand-in for net.minecraft.client.renderer.DimensionSpecialEffects (Minecraft 1.20.1): a dimension's sky and fog settings.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** getBrightnessDependentFogColor */
    public abstract Vec3 m_5927_(Vec3 color, float brightness);

    /** isFoggyAt */
    public abstract boolean m_5781_(int x, int z);

    /** getSunriseColor */
    public float[] m_7518_(float timeOfDay, float partialTicks) {
        // Always null here; Minecraft's returns an RGBA array near sunrise and sunset, null
        // otherwise.
        return null;
    }

    public enum SkyType { NONE, NORMAL, END }
}
