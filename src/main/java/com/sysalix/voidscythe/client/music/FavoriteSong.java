/*
 * Holds one song's id, display name, sound location and length in seconds, and formats that
 * length.
 */
package com.sysalix.voidscythe.client.music;

import net.minecraft.resources.ResourceLocation;

public record FavoriteSong(String id, String name, ResourceLocation sound, int durationSeconds) {
    public String durationText() {
        if (this.durationSeconds <= 0) {
            return "--:--";
        }
        // 125 seconds gives 2:05.
        int minutes = this.durationSeconds / 60;
        int seconds = this.durationSeconds % 60;
        return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }
}
