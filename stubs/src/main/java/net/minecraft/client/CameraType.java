// Stand-in for net.minecraft.client.CameraType (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client;

public class CameraType {
}
