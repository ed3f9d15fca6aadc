// Stand-in for net.minecraft.client.renderer.GameRenderer (Minecraft 1.20.1): renders nothing; keeps the main camera and the post effect selection.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.MapRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final MapRenderer mapRenderer = new MapRenderer();
    private PostChain postEffect;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getPositionColorShader: no shaders are loaded here */
    public static ShaderInstance m_172811_() {
        return null;
    }

    /** getPositionTexColorShader */
    public static ShaderInstance m_172820_() {
        return null;
    }

    /** getPositionColorTexLightmapShader */
    public static ShaderInstance m_172829_() {
        return null;
    }

    /** getRendertypeEntityTranslucentShader */
    public static ShaderInstance m_172835_() {
        return null;
    }

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getMapRenderer */
    public MapRenderer m_109151_() {
        return mapRenderer;
    }

    /** currentEffect */
    public PostChain m_109149_() {
        return postEffect;
    }

    /** shutdownEffect */
    public void m_109086_() {
        postEffect = null;
    }

    /** loadEffect: no shader resources here, so no chain loads */
    public void m_109128_(ResourceLocation location) {
        postEffect = null;
    }

    /** checkEntityPostEffect */
    public void m_109106_(Entity entity) {
        // Always clears; Minecraft loads the creeper, spider or enderman effect for those
        // entities.
        postEffect = null;
    }
}
