/*
 * Holds two deferred registers, one for structure types and one for piece types, both keyed by the
 * mod id; the mod constructor adds both to the mod bus.
 */
package com.solrilor.symbiote.registry;

import com.solrilor.symbiote.Symbiote;
import com.solrilor.symbiote.worldgen.AncientLabPiece;
import com.solrilor.symbiote.worldgen.AncientLabStructure;
import com.solrilor.symbiote.worldgen.MeteorCrashPiece;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The symbiote's structure type and the piece types its structures save and reload. */
public final class ModStructures {
    /**
     * The target registry is named by its resource location rather than by a registry key.
     */
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(new ResourceLocation("worldgen/structure_type"), Symbiote.MOD_ID);
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(new ResourceLocation("worldgen/structure_piece"), Symbiote.MOD_ID);

    public static final RegistryObject<StructureType<AncientLabStructure>> ANCIENT_LAB =
            STRUCTURE_TYPES.register("ancient_lab", () -> () -> AncientLabStructure.CODEC);
    /**
     * Each piece is reloaded through a constructor that takes only the saved tag; the cast to the
     * contextless form makes the method reference fit.
     */
    public static final RegistryObject<StructurePieceType> ANCIENT_LAB_PIECE =
            STRUCTURE_PIECES.register("ancient_lab", () -> (StructurePieceType.ContextlessType) AncientLabPiece::new);
    /**
     * Saved structures refer to pieces by this registry name, so changing it breaks reloading of
     * existing pieces.
     */
    public static final RegistryObject<StructurePieceType> METEOR_CRASH_PIECE =
            STRUCTURE_PIECES.register("meteor_crash", () -> (StructurePieceType.ContextlessType) MeteorCrashPiece::new);

    private ModStructures() {}
}
