/*
 * Names six kinds of AI work as enum constants.
 */
package net.quavivel.ai;

public enum NYDOAIWorkType {
    DECISION,
    TARGET_SCAN,
    LINE_OF_SIGHT,
    PATHFINDING,
    TERRAIN,
    BODY_COLLISION
}
