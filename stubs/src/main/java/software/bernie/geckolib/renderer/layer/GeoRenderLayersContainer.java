// Stand-in for software.bernie.geckolib.renderer.layer.GeoRenderLayersContainer (GeckoLib 4): a renderer's layers.
package software.bernie.geckolib.renderer.layer;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public class GeoRenderLayersContainer<T extends GeoAnimatable> {
    private final GeoRenderer<T> renderer;
    private final List<GeoRenderLayer<T>> layers = new ArrayList<>();

    public GeoRenderLayersContainer(GeoRenderer<T> renderer) {
        this.renderer = renderer;
    }

    /**
     * Returns the list as it stands. GeckoLib fires the renderer's compile-layers event on the
     * first call.
     */
    public List<GeoRenderLayer<T>> getRenderLayers() { return layers; }

    public void addLayer(GeoRenderLayer<T> layer) { layers.add(layer); }
}
