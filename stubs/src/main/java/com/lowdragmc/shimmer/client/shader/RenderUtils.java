// Stand-in for com.lowdragmc.shimmer.client.shader.RenderUtils (Shimmer): pose-stack copy helper.
package com.lowdragmc.shimmer.client.shader;

import com.mojang.blaze3d.vertex.PoseStack;

public final class RenderUtils {
    private RenderUtils() {
    }

    public static PoseStack copyPoseStack(PoseStack stack) {
        PoseStack copy = new PoseStack();
        copy.m_85850_().m_252922_().set(stack.m_85850_().m_252922_());
        copy.m_85850_().m_252943_().set(stack.m_85850_().m_252943_());
        return copy;
    }
}
