// Stand-in for grillo78.clothes_mod.common.items.ClothesSlot (host library; no real behaviour beyond what the mod calls).
package grillo78.clothes_mod.common.items;

public class ClothesSlot {
}
