// Stand-in for net.minecraftforge.registries.RegistryBuilder (Forge 47): settings of a mod's new registry (none are
// used by the callers; the registry takes its name from its DeferredRegister).
package net.minecraftforge.registries;

public class RegistryBuilder<T> {
    public RegistryBuilder() {
    }
}
