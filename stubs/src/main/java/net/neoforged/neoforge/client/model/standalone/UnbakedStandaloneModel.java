// Stand-in for the loader's UnbakedStandaloneModel (not the loader): a model loaded outside block/item models;
// baking is GPU-side and not done by the stand-in.
package net.neoforged.neoforge.client.model.standalone;

public interface UnbakedStandaloneModel<T> {
}
