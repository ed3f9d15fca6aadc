package com.solrilor.symbiote.worldgen;

import com.mojang.serialization.Codec;
import com.solrilor.symbiote.registry.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The underground Ancient Lab structure, a bunker buried 8 to 12 blocks below
 * the surface (or the ocean floor).
 *
 * <p>Behavioural notes:</p>
 * <ul>
 *   <li>The generation point reads the OCEAN_FLOOR_WG heightmap so a bunker
 *       beneath water is buried below the seabed rather than below the water
 *       surface.</li>
 *   <li>The vertical jitter is {@code -8 - random(0..4)}.</li>
 * </ul>
 */
public class AncientLabStructure extends Structure {

    public static final Codec<AncientLabStructure> CODEC = m_226607_(AncientLabStructure::new);

    public AncientLabStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
        ChunkPos chunkPos = context.f_226628_();
        int centerX = chunkPos.m_151390_();
        int centerZ = chunkPos.m_151393_();

        // Use OCEAN_FLOOR_WG so chunks under water still resolve a burial
        // depth below the seabed instead of below the water surface.
        int seabedY = context.f_226622_().m_223235_(
                centerX, centerZ,
                Heightmap.Types.OCEAN_FLOOR_WG,
                context.f_226629_(),
                context.f_226624_());

        // Bury 8 blocks below the (sea)floor, plus a small random offset.
        int burialOffset = 8 + context.f_226626_().m_188503_(5);
        // Burial depth runs 8 to 12 blocks, e.g. a seabed at Y 64 gives labY between 52 and 56.
        int labY = seabedY - burialOffset;

        // Require more than 6 blocks of clearance above the minimum build height.
        if (labY <= context.f_226629_().m_141937_() + 6) {
            return Optional.empty();
        }

        // The origin is shifted 4 blocks back on X and Z from the chunk centre, so the piece's own
        // coordinates start there rather than at the centre.
        BlockPos origin = new BlockPos(centerX - 4, labY, centerZ - 4);
        // The piece gets the same random source that chose the burial offset, so its draws follow
        // on from that one.
        return Optional.of(new GenerationStub(origin,
                pieces -> pieces.m_142679_(new AncientLabPiece(
                        context.f_226626_(),
                        origin.m_123341_(), origin.m_123342_(), origin.m_123343_()))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.ANCIENT_LAB.get();
    }
}
