// Stand-in for the loader's FluidType (not the loader): the per-fluid behaviour type named in entity overrides.
package net.neoforged.neoforge.fluids;

public class FluidType {
    /**
     * Ignores properties, unlike the loader's.
     */
    public FluidType(Properties properties) {}

    public static final class Properties {
        private Properties() {}

        public static Properties create() { return new Properties(); }
    }
}
