// Stand-in for com.mojang.authlib.minecraft.BanDetails (host library; no real behaviour beyond what the mod calls).
package com.mojang.authlib.minecraft;

public class BanDetails {
}
