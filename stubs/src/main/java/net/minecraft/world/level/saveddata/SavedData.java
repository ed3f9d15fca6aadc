// Stand-in for net.minecraft.world.level.saveddata.SavedData (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.saveddata;

public class SavedData {
}
