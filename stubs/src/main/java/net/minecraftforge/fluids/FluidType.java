// Stand-in for net.minecraftforge.fluids.FluidType (Forge 47): physical properties shared by a fluid's forms.
package net.minecraftforge.fluids;

import java.util.function.Consumer;

import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

public class FluidType {
    private final int density;
    private final int viscosity;

    public FluidType(Properties properties) {
        this.density = properties.density;
        this.viscosity = properties.viscosity;
    }

    public int getDensity() { return density; }

    public int getViscosity() { return viscosity; }

    /** Client-only hook; never called on the dedicated-server host. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    public static final class Properties {
        private int density = 1000;
        private int viscosity = 1000;

        private Properties() {
        }

        public static Properties create() { return new Properties(); }

        public Properties density(int density) { this.density = density; return this; }

        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
    }
}
