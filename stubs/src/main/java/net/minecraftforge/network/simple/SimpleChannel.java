// Stand-in for net.minecraftforge.network.simple.SimpleChannel (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
