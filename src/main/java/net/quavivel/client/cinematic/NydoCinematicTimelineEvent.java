/*
 * Defines the events a cinematic timeline posts on the Forge event bus. An abstract base carries
 * the definition, its id, the caster, the target and a seed. Started, MarkerReached and Stopped
 * extend it. MarkerReached adds the marker and an acting entity, and Stopped adds a StopReason.
 * Every field is final and set only in a constructor.
 */
package net.quavivel.client.cinematic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public abstract class NydoCinematicTimelineEvent extends Event {
	private final ResourceLocation cinematic;
	private final NydoCinematicDefinition definition;
	private final Entity caster;
	private final Entity target;
	private final long seed;

	protected NydoCinematicTimelineEvent(NydoCinematicDefinition definition,
		Entity caster, Entity target, long seed) {
		// The id is read from the definition here, so a null definition throws
		// NullPointerException during construction.
		this.cinematic = definition.id;
		this.definition = definition;
		this.caster = caster;
		this.target = target;
		this.seed = seed;
	}

	public ResourceLocation getCinematic() {
		return this.cinematic;
	}

	public NydoCinematicDefinition getDefinition() {
		return this.definition;
	}

	public Entity getCaster() {
		return this.caster;
	}

	public Entity getTarget() {
		return this.target;
	}

	public long getSeed() {
		return this.seed;
	}

	/**
	 * Only Stopped events carry one of these values.
	 */
	public enum StopReason {
		COMPLETED,
		MANUAL,
		SKIPPED,
		REPLACED,
		LEVEL_CHANGE,
		MISSING_ACTOR,
		INVALID_TIME
	}

	public static final class Started extends NydoCinematicTimelineEvent {
		public Started(NydoCinematicDefinition definition,
			Entity caster, Entity target, long seed) {
			super(definition, caster, target, seed);
		}
	}

	public static final class MarkerReached extends NydoCinematicTimelineEvent {
		/**
		 * Listeners such as the sound client switch on this marker's name() and read its tick().
		 */
		private final NydoCinematicDefinition.Marker marker;
		private final Entity actor;

		public MarkerReached(NydoCinematicDefinition definition,
			Entity caster, Entity target, long seed,
			NydoCinematicDefinition.Marker marker, Entity actor) {
			super(definition, caster, target, seed);
			this.marker = marker;
			this.actor = actor;
		}

		public NydoCinematicDefinition.Marker getMarker() {
			return this.marker;
		}

		public Entity getActor() {
			return this.actor;
		}
	}

	public static final class Stopped extends NydoCinematicTimelineEvent {
		private final StopReason reason;

		public Stopped(NydoCinematicDefinition definition,
			Entity caster, Entity target, long seed, StopReason reason) {
			super(definition, caster, target, seed);
			this.reason = reason;
		}

		public StopReason getReason() {
			return this.reason;
		}
	}
}
