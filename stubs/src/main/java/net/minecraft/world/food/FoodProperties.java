// Stand-in for net.minecraft.world.food.FoodProperties (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.food;

public class FoodProperties {
    public static class Builder { }
}
