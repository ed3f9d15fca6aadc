// Stand-in for net.minecraftforge.event.entity.player.PlayerSleepInBedEvent (Forge 47): a player tries to sleep.
package net.minecraftforge.event.entity.player;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class PlayerSleepInBedEvent extends PlayerEvent {
    private Player.BedSleepingProblem result;
    private final Optional<BlockPos> pos;

    public PlayerSleepInBedEvent(Player player, Optional<BlockPos> pos) {
        super(player);
        this.pos = pos;
    }

    /**
     * Forge reads this back via getResultStatus; here nothing returns it.
     */
    public void setResult(Player.BedSleepingProblem result) { this.result = result; }

    public BlockPos getPos() { return pos.orElse(null); }
}
