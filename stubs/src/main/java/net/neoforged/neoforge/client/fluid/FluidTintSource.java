// Stand-in for the loader's FluidTintSource (not the loader): colours a fluid model; drawing is a no-op here.
package net.neoforged.neoforge.client.fluid;

public interface FluidTintSource {
}
