// Stand-in for net.minecraftforge.client.settings.KeyConflictContext (Forge 47): when a key mapping is active.
package net.minecraftforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    /** No screen exists on the host: only UNIVERSAL and IN_GAME keys count as active. */
    @Override
    public boolean isActive() { return this != GUI; }
}
