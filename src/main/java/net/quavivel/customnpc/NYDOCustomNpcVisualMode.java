/*
 * Three ways an NPC can be rendered; next cycles through them in declaration order and wraps back
 * to NYDO_MODEL.
 */
package net.quavivel.customnpc;

public enum NYDOCustomNpcVisualMode {
    NYDO_MODEL,
    REGISTERED_ENTITY,
    GECKOLIB_RESOURCES;

    public NYDOCustomNpcVisualMode next() {
        NYDOCustomNpcVisualMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
