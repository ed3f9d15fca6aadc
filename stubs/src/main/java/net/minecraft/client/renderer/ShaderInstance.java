// Stand-in for net.minecraft.client.renderer.ShaderInstance (Minecraft 1.20.1): a shader program; none is ever loaded here.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
