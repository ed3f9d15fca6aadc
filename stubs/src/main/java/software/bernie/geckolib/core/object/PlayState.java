// Stand-in for software.bernie.geckolib.core.object.PlayState (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.core.object;

public class PlayState {
}
