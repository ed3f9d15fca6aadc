// Stand-in for net.minecraftforge.client.event.RegisterShadersEvent (Forge 47): shader loading (client only). The
// resources are handed out as the game's ResourceManager (a ResourceProvider in the game).
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceManager resourceProvider;

    public RegisterShadersEvent(ResourceManager resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public ResourceManager getResourceProvider() { return resourceProvider; }

    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        // Runs at once; Forge runs it after the shaders load.
        onLoaded.accept(shaderInstance);
    }
}
