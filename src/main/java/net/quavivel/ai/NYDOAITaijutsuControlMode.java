package net.quavivel.ai;

/** Explicit body opt-in for automatic taijutsu selection. */
public enum NYDOAITaijutsuControlMode {
	DISABLED,
	AUTOMATIC
}
