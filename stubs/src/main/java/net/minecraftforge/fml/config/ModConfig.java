// Stand-in for net.minecraftforge.fml.config.ModConfig (Forge 47): a registered config of a mod.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final String fileName;

    /**
     * Ignores spec and modId, which Forge's ModConfig keeps.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public String getFileName() { return fileName; }
}
