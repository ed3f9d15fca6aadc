// Stand-in for net.minecraftforge.client.settings.IKeyConflictContext (Forge 47).
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
