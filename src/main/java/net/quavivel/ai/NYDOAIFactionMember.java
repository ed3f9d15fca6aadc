package net.quavivel.ai;

/** Implemented by combat entities that participate in explicit NYDOAI alliance and hostility resolution. */
public interface NYDOAIFactionMember {
    NYDOAIFactionProfile nydoAIFactionProfile();
}
