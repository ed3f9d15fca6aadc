// Stand-in for net.minecraft.client.player.AbstractClientPlayer (Minecraft 1.20.1): a player on the client side with its default skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Vanilla starts the player at the level's shared spawn; this level keeps none, so the origin.
        super(level, BlockPos.f_121853_, 0.0F, profile);
    }

    /** getSkinTextureLocation: no skin download here, so the default skin for the UUID */
    public ResourceLocation m_108560_() {
        return DefaultPlayerSkin.m_118627_(m_20148_());
    }

    /** getModelName */
    public String m_108564_() {
        return DefaultPlayerSkin.m_118629_(m_20148_());
    }
}
