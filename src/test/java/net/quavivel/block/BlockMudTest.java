package net.quavivel.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** Mud the player falls into: the game calls its entityInside while he is in it. */
class BlockMudTest {
    @Test
    void fallingIntoMudClearsTheFallDistance() {
        ServerPlayer steve = ServerLauncher.start().player();
        Block mud = V6NydoRegistries.MUD.get();
        steve.f_19789_ = 12.0F;
        // The hook is called directly with the default state at the player's position. A fall
        // distance of 12 must be reset to 0.
        mud.m_7892_(mud.m_49966_(), steve.m_9236_(), steve.m_20183_(), steve);
        assertEquals(0.0F, steve.f_19789_);
    }
}
