package net.quavivel.ai;

/** Result of a movement request, including target movement and progress checks. */
public enum NYDOAIMoveResult {
    /**
     * The target or destination cannot be pursued, and movement state has been reset.
     */
    INVALID,
    ARRIVED,
    DEFERRED,
    PATH_ACTIVE,
    PATH_STARTED,
    PATH_FAILED,
    STALLED
}
