// Stand-in for the game's EntityModel (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public abstract class EntityModel<T> extends Model<T> {
    protected EntityModel() {}
    /**
     * The root part is dropped here; the game's model keeps it.
     */
    public EntityModel(ModelPart p0) {}
}
