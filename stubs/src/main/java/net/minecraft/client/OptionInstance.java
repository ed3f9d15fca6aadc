// Stand-in for net.minecraft.client.OptionInstance (Minecraft 1.20.1): one option value with get/set.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    /** get */
    public T m_231551_() {
        return value;
    }

    /** set */
    public void m_231514_(T value) {
        // No range check or callback.
        this.value = value;
    }
}
