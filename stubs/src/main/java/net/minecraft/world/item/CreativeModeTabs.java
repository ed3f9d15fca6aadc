// Stand-in for net.minecraft.world.item.CreativeModeTabs (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item;

public class CreativeModeTabs {
}
