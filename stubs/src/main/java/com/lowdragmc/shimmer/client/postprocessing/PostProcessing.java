// Stand-in for com.lowdragmc.shimmer.client.postprocessing.PostProcessing (Shimmer): a post pass that keeps the draws
// posted to it for its next frame; no frame is drawn here.
package com.lowdragmc.shimmer.client.postprocessing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;

public class PostProcessing {
    public static final PostProcessing BLOOM_UNREAL = new PostProcessing();

    private final List<Consumer<MultiBufferSource>> postEntityDraw = new ArrayList<>();

    public static PostProcessing getBlockBloom() {
        return BLOOM_UNREAL;
    }

    /** Drawn into the bloom buffer at the next frame, before the entities. */
    public void postEntity(Consumer<MultiBufferSource> sourceConsumer) {
        postEntityDraw.add(sourceConsumer);
    }
}
