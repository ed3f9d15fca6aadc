// Stand-in for net.minecraft.world.level.levelgen.structure.Structure (Minecraft 1.20.1): a structure that picks
// where it generates. No world generation runs on this host; the types exist so structures can be declared.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings f_226555_;

    protected Structure(StructureSettings settings) { this.f_226555_ = settings; }

    /** A codec that makes the structure from its settings. */
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) { return new Codec<>() { }; }

    public abstract Optional<GenerationStub> m_214086_(GenerationContext context);
    public abstract StructureType<?> m_213658_();

    public record StructureSettings() { }

    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, WorldgenRandom f_226626_,
            ChunkPos f_226628_, LevelHeightAccessor f_226629_) { }

    public record GenerationStub(BlockPos f_226675_, Consumer<StructurePiecesBuilder> generator) { }
}
