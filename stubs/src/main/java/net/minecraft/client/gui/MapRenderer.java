// Stand-in for net.minecraft.client.gui.MapRenderer (Minecraft 1.20.1): draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Maps are never drawn here, unlike Minecraft, which renders the map's colours and markers.
 */
public class MapRenderer {
    /** render */
    public void m_168771_(PoseStack poseStack, MultiBufferSource buffers, int mapId, MapItemSavedData data, boolean active, int light) {
    }
}
