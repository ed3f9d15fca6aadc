// Stand-in for net.minecraft.commands.arguments.EntityAnchorArgument (Minecraft 1.20.1): only its Anchor enum is used.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET("feet"), EYES("eyes");

        public final String name;

        Anchor(String name) {
            this.name = name;
        }
    }
}
