// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
