// Stand-in for net.minecraft.client.renderer.PostChain (Minecraft 1.20.1): a post-processing chain; none is loaded here.
package net.minecraft.client.renderer;

public class PostChain {
}
