// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager (Minecraft
// 1.20.1): loads structure templates from data/<namespace>/structures/<path>.nbt on the classpath.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    private static Optional<StructureTemplate> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        // Only the classpath is searched; vanilla also checks generated structures and data packs.
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            StructureTemplate t = new StructureTemplate();
            t.m_248232_(NbtIo.m_128928_(new DataInputStream(new GZIPInputStream(in))));
            return Optional.of(t);
        } catch (IOException e) {
            // Fails silently, where vanilla logs read errors before giving empty.
            return Optional.empty();
        }
    }
}
