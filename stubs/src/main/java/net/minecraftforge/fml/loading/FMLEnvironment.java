// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment (Forge 47): the physical side; a dedicated server unless
// the launcher starts the client (ServerLauncher.startClient, or -Dforge.dist=CLIENT).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
