// Stand-in for software.bernie.geckolib.core.object.PlayState (GeckoLib 4): whether a controller keeps playing.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE, STOP
}
