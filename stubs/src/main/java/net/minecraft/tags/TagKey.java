// Stand-in for net.minecraft.tags.TagKey (Minecraft 1.20.1): a named tag of a registry (membership is decided by
// whoever holds the tagged objects).
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<?> f_203867_, ResourceLocation f_203868_) {
    /** create(registryKey, location) */
    public static <T> TagKey<T> m_203882_(ResourceKey<?> registryKey, ResourceLocation location) {
        // Not interned, unlike Minecraft; compare with equals.
        return new TagKey<>(registryKey, location);
    }

    /** registry */
    public ResourceKey<?> f_203867_() { return f_203867_; }

    /** location */
    public ResourceLocation f_203868_() { return f_203868_; }

    public ResourceLocation location() { return f_203868_; }

    @Override public String toString() { return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + ']'; }
}
