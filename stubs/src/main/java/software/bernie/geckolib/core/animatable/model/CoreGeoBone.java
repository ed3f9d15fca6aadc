// Stand-in for software.bernie.geckolib.core.animatable.model.CoreGeoBone (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.core.animatable.model;

public class CoreGeoBone {
}
