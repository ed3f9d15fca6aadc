/*
 * Writes and reads preset files, each holding one NPC config, under the world's
 * nydo_custom_npcs/exports folder. Both directions pass the name through the world data's
 * sanitizer and append .nbt, so a preset is addressed only by its sanitized name. Export writes a
 * temporary file and then moves it over the target. Import checks the size, the format marker and
 * the Config compound before handing that compound to the config loader.
 */
package net.quavivel.customnpc;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Preset files are read and written inside one world-local export directory.
 * Exports are moved into place atomically where the file system supports it.
 */
public final class NYDOCustomNpcPresetTransfer {
    private static final String FORMAT = "nydo_custom_npc_preset";
    /**
     * A 2 MiB limit, checked against the file size before any parsing.
     */
    private static final long MAX_IMPORT_BYTES = 2L * 1024L * 1024L;
    private NYDOCustomNpcPresetTransfer() {
    }

    public static Path exportPreset(
            MinecraftServer server,
            String name,
            NYDOCustomNpcConfig config
    ) throws IOException {
        String safeName = NYDOCustomNpcWorldData.sanitizePresetName(name);
        Path directory = exportDirectory(server);
        Files.createDirectories(directory);
        Path target = directory.resolve(safeName + ".nbt");
        // Writing to a sibling temporary file first means a failed write leaves any existing
        // preset intact, and the move then replaces it in one step.
        Path temporary = directory.resolve(safeName + ".nbt.tmp");

        CompoundTag root = new CompoundTag();
        root.m_128359_("Format", FORMAT);
        // Import reads only Format and Config, so this version number is not consulted when
        // loading.
        root.m_128405_("SchemaVersion", 8);
        root.m_128359_("Name", safeName);
        // A null config exports the defaults instead of failing.
        root.m_128365_("Config", (config == null ? NYDOCustomNpcConfig.defaults() : config).save());
        NbtIo.m_128955_(root, temporary.toFile());
        try {
            Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }

    public static NYDOCustomNpcConfig importPreset(MinecraftServer server,
                                                   String name) throws IOException {
        String safeName = NYDOCustomNpcWorldData.sanitizePresetName(name);
        Path file = exportDirectory(server).resolve(safeName + ".nbt");
        // A missing file, a directory, or anything over MAX_IMPORT_BYTES is rejected before
        // reading.
        if (!Files.isRegularFile(file) || Files.size(file) > MAX_IMPORT_BYTES) {
            throw new IOException("Preset file is missing or too large");
        }
        CompoundTag root = NbtIo.m_128953_(file.toFile());
        // Format must match exactly and Config must be a compound (type 10). Otherwise an
        // IOException is thrown, so callers handle bad files the same way as read failures.
        if (root == null || !FORMAT.equals(root.m_128461_("Format"))
                || !root.m_128425_("Config", 10)) {
            throw new IOException("Invalid NYDO preset format");
        }
        return NYDOCustomNpcConfig.load(root.m_128469_("Config"));
    }

    /**
     * Resolved from the world root resource on every call; normalize collapses redundant path
     * segments.
     */
    public static Path exportDirectory(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_)
                .resolve("nydo_custom_npcs").resolve("exports").normalize();
    }
}
