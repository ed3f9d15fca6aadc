// Stand-in for com.mojang.authlib.GameProfile (host library; no real behaviour beyond what the mod calls).
package com.mojang.authlib;

public class GameProfile {
}
