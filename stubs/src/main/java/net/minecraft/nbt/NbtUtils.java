// Stand-in for net.minecraft.nbt.NbtUtils (host library; no real behaviour beyond what the mod calls).
package net.minecraft.nbt;

public class NbtUtils {
}
