package net.quavivel.entity;

public abstract class EntityBijuManager<T extends EntityTailedBeast.Base> {
	protected EntityBijuManager(Class<T> entityClass, int tails) {
	}
}
