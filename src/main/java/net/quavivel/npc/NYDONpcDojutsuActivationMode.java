package net.quavivel.npc;

/**
 * Activation rule for an NPC's configured dojutsu; evaluated each tick by
 * NYDONpcDojutsuInventory.tick.
 */
public enum NYDONpcDojutsuActivationMode {
   ALWAYS_ON,       // Always activate the configured dojutsu.
   COMBAT_ONLY,     // Activate only while the NPC has a combat target.
   HEALTH_BELOW,    // Activate while health ratio is at or below the configured threshold.
   DISABLED         // Never activate the configured dojutsu.
}
