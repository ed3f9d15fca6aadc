// Stand-in for net.minecraft.network.syncher.SynchedEntityData (host library; no real behaviour beyond what the mod calls).
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
