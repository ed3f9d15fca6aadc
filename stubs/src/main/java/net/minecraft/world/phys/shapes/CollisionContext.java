// Stand-in for net.minecraft.world.phys.shapes.CollisionContext (Minecraft 1.20.1): who asks for a collision shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() { };

    static CollisionContext m_82749_() { return EMPTY; }
}
