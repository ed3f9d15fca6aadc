// Stand-in for net.minecraftforge.common.util.FakePlayerFactory (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.common.util;

public class FakePlayerFactory {
}
