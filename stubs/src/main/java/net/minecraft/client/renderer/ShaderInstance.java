// Stand-in for net.minecraft.client.renderer.ShaderInstance (Minecraft 1.20.1 with Forge): a named shader program; there is no GL here, so nothing is compiled.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat vertexFormat;

    /** Forge: ShaderInstance(ResourceProvider, ResourceLocation, VertexFormat); vanilla reads the program from the resources */
    public ShaderInstance(ResourceManager resources, ResourceLocation name, VertexFormat vertexFormat) throws IOException {
        // Resources are unread; the game loads the program here.
        this.name = name;
        this.vertexFormat = vertexFormat;
    }
}
