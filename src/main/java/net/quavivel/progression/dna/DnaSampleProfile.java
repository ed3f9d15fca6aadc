/*
 * Carries a sample profile over the network; the constructor cleans the id and clamps affinity and
 * stability to 0..1 and the chance to 0..MAX_DNA_BONUS.
 */
package net.quavivel.progression.dna;

import net.minecraft.network.FriendlyByteBuf;

public record DnaSampleProfile(String dnaId, float affinity, float sampleChance, float stability) {
  public DnaSampleProfile {
    dnaId = DnaRegistry.clean(dnaId);
    affinity = DnaRegistry.clamp01(affinity);
    stability = DnaRegistry.clamp01(stability);
    sampleChance = DnaRegistry.clamp(sampleChance, 0.0F, DnaRegistry.MAX_DNA_BONUS);
  }

  public void write(FriendlyByteBuf buf) {
    buf.m_130072_(dnaId, 64);
    buf.writeFloat(affinity);
    buf.writeFloat(sampleChance);
    buf.writeFloat(stability);
  }

  /**
   * Reading goes back through the constructor, so received values are clamped again. Fields must
   * be read in the same order write() emits them.
   */
  public static DnaSampleProfile read(FriendlyByteBuf buf) {
    return new DnaSampleProfile(buf.m_130136_(64), buf.readFloat(), buf.readFloat(), buf.readFloat());
  }
}
