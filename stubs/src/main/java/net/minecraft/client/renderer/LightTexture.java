// Stand-in for net.minecraft.client.renderer.LightTexture (Minecraft 1.20.1): packed block/sky light values.
package net.minecraft.client.renderer;

public class LightTexture {
    /** pack */
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    /** block */
    public static int m_109883_(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    /** sky */
    public static int m_109894_(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}
