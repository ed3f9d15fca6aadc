// Stand-in for net.minecraft.client.model.EntityModel (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.model;

public class EntityModel<T> {
}
