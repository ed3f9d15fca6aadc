// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment (Forge 47): the physical side; here a dedicated server.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.DEDICATED_SERVER;
    public static final boolean production = false;
}
