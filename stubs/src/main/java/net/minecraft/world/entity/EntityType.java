// Stand-in for the game's EntityType (not the game): a factory plus size, eye height, category and id.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class EntityType<T> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height, eyeHeight;
    private final boolean fireImmune;
    private final Identifier id;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, float eyeHeight,
                       boolean fireImmune, Identifier id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.fireImmune = fireImmune;
        this.id = id;
    }

    /** A new entity of this type in the level, not yet added to it. */
    public T create(Level level, EntitySpawnReason reason) {
        // The spawn reason is ignored and the factory always runs; the game's create returns null
        // when the type is not enabled by the level's feature flags.
        return factory.create(this, level);
    }

    public MobCategory getCategory() { return category; }
    public float width() { return width; }
    public float height() { return height; }
    public float eyeHeight() { return eyeHeight; }
    public boolean fireImmune() { return fireImmune; }
    public Identifier id() { return id; }
    public String getDescriptionId() { return "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.'); }
    /** Tags come from the type's holder in the entity type registry. */
    public boolean is(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag); }

    /** The box an entity of this type would fill standing at the given feet position. */
    public AABB getSpawnAABB(double x, double y, double z) {
        float w = width / 2;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    @Override public String toString() { return id.toString(); }

    @FunctionalInterface
    public interface EntityFactory<T> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private float eyeHeight = Float.NaN;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            // The game's default eye height is 85% of the height.
            return new EntityType<>(factory, category, width, height,
                    Float.isNaN(eyeHeight) ? height * 0.85F : eyeHeight, fireImmune, key.identifier());
        }
    }
}
