package net.quavivel.customnpc;

/**
 * Which brain drives a custom NPC: the NYDO ninja combat AI or vanilla mob goals.
 */
public enum NYDOCustomNpcAiMode {
    NYDO,
    VANILLA
}
