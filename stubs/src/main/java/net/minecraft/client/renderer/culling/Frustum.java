// Stand-in for net.minecraft.client.renderer.culling.Frustum (Minecraft 1.20.1): no camera, so nothing is culled.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    /** isVisible */
    public boolean m_113029_(AABB box) {
        return true;
    }
}
