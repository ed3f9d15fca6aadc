// Stand-in for net.minecraft.world.entity.MoverType (Minecraft 1.20.1): cause of a move() call.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
