/*
 * Opens the favourite-music playlist by showing a new FavoriteMusicScreen on the game client.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.client.music.FavoriteMusicScreen;

import net.minecraft.client.Minecraft;

public final class FavoriteMusicClient {
    private FavoriteMusicClient() {
    }

    public static void openPlaylist() {
        Minecraft.m_91087_().m_91152_(new FavoriteMusicScreen());
    }
}
