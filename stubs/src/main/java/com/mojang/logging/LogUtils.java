// Stand-in for com.mojang.logging.LogUtils (host library; no real behaviour beyond what the mod calls).
package com.mojang.logging;

public class LogUtils {
}
