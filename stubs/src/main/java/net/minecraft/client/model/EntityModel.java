// Stand-in for the game/loader type net.minecraft.client.model.EntityModel: not the game, only the members the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public abstract class EntityModel<T> extends Model<T> {
    protected EntityModel() {}
    public EntityModel(ModelPart p0) {}
}
