// Stand-in for com.mojang.authlib.minecraft.BanDetails (authlib): a multiplayer ban record.
package com.mojang.authlib.minecraft;

import java.time.Instant;
import java.util.UUID;

public record BanDetails(UUID id, Instant expires, String reason, String reasonMessage) {
}
