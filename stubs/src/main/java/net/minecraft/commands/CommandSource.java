// Stand-in for net.minecraft.commands.CommandSource (Minecraft 1.20.1): where command feedback goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** NULL: discards everything */
    CommandSource f_80164_ = new CommandSource() {
        @Override public void m_213846_(Component message) {
        }

        @Override public boolean m_6999_() { return false; }

        @Override public boolean m_7028_() { return false; }
    };

    /** sendSystemMessage */
    void m_213846_(Component message);

    /** acceptsSuccess */
    default boolean m_6999_() { return true; }

    /** acceptsFailure */
    default boolean m_7028_() { return true; }

}
