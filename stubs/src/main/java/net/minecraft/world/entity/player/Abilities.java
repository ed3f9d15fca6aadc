// Stand-in for net.minecraft.world.entity.player.Abilities (Minecraft 1.20.1): a player's game-mode abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;  // invulnerable
    public boolean f_35935_;  // flying
    public boolean f_35936_;  // mayfly
    public boolean f_35937_;  // instabuild
    public boolean f_35938_ = true; // mayBuild
    private float flyingSpeed = 0.05F;

    public void m_35943_(float speed) { this.flyingSpeed = speed; }
}
