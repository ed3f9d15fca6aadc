// Stand-in for net.minecraftforge.common.util.ITeleporter (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.common.util;

public interface ITeleporter {
}
