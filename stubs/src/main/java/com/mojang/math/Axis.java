// Stand-in for com.mojang.math.Axis (host library; no real behaviour beyond what the mod calls).
package com.mojang.math;

public class Axis {
}
