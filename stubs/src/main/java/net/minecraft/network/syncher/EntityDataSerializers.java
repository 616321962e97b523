// Stand-in for the game/loader type net.minecraft.network.syncher.EntityDataSerializers: not the game, only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;

public class EntityDataSerializers {
    public static EntityDataSerializer<Boolean> BOOLEAN = null;
    public static EntityDataSerializer<Byte> BYTE = null;
    public static EntityDataSerializer<Integer> INT = null;
    public static EntityDataSerializer<Optional<EntityReference<LivingEntity>>> OPTIONAL_LIVING_ENTITY_REFERENCE = null;
}
