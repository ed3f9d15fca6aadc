// Stand-in for net.minecraft.client.ParticleStatus (Minecraft 1.20.1): the particle setting.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
