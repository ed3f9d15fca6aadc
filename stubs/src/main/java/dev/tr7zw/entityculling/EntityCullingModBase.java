// Stand-in for dev.tr7zw.entityculling.EntityCullingModBase (host library; no real behaviour beyond what the mod calls).
package dev.tr7zw.entityculling;

public class EntityCullingModBase {
}
