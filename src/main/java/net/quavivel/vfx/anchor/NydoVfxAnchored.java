package net.quavivel.vfx.anchor;

public interface NydoVfxAnchored
{
    /**
     * Conventional anchor ids for passing to nydoAnchor.
     */
    String SPINE = "spine";
    String HEAD = "head";
    String MUZZLE = "muzzle";
    String IMPACT = "impact";

    /** Returns the anchor with the given id, or null when there is none. */
    NydoVfxAnchor nydoAnchor(String anchorId);
}
