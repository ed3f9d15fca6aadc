// Stand-in for grillo78.clothes_mod.common.capabilities.ClothesInvWrapper (host library; no real behaviour beyond what the mod calls).
package grillo78.clothes_mod.common.capabilities;

public class ClothesInvWrapper {
}
