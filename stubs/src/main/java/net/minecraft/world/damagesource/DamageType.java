// Stand-in for net.minecraft.world.damagesource.DamageType (Minecraft 1.20.1): a damage type (message id and exhaustion).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) { this(msgId, 0.1F); }
}
