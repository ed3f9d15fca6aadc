// Stand-in for net.minecraft.client.renderer.LevelRenderer (Minecraft 1.20.1): no light engine on the client side here; light reads as full.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    /** getLightColor: full block and sky light */
    public static int m_109541_(BlockGetter level, BlockPos pos) {
        return LightTexture.m_109885_(15, 15);
    }
}
