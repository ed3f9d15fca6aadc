// Stand-in for net.minecraftforge.common.util.FakePlayer (Forge 47): a server player with no client; it takes no
// damage, does not tick or die, and drops chat messages.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public class FakePlayer extends ServerPlayer {
    /**
     * Unlike Forge's, no fake network connection is set up.
     */
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.m_7654_(), level, name);
    }

    /** isInvulnerableTo */
    @Override
    public boolean m_6673_(DamageSource source) { return true; }

    /** tick */
    @Override
    public void m_8119_() { }

    /** die */
    @Override
    public void m_6667_(DamageSource source) { }

    /** displayClientMessage */
    @Override
    public void m_5661_(Component message, boolean actionBar) { }

    /** sendSystemMessage */
    @Override
    public void m_213846_(Component message) { }
}
