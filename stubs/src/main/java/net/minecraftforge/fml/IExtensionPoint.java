// Stand-in for net.minecraftforge.fml.IExtensionPoint (Forge 47): marker for per-mod extension points.
package net.minecraftforge.fml;

public interface IExtensionPoint<T extends Record> {
}
