/*
 * Registers the academy namespace's machines, the portable developer item, the beetle's entity
 * type and two menu types into deferred registers, and `register` hands those registers to the mod
 * event bus. Every machine id goes through `machine`, which creates a block, its block item and a
 * block entity type under that id and returns a holder for the type. The public holders resolve
 * only once the game has run registration, so code calls `get` on them after that point. Field
 * order matters here: every register a field initialiser uses must be declared above that field.
 */
package io.github.belleto.reacademycraft.world;

import io.github.belleto.reacademycraft.develop.DeveloperMenu;
import io.github.belleto.reacademycraft.world.block.MachineBlock;
import io.github.belleto.reacademycraft.world.block.entity.AbilityInterfererBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.CatEngineBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.ImagFusorBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.MetalFormerBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.NormalDeveloperBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.PhaseGeneratorBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.SolarGeneratorBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.WindBodyBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.WirelessMatrixBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;
import io.github.belleto.reacademycraft.world.item.DeveloperPortable;
import io.github.belleto.reacademycraft.world.menu.AbilityInterfererMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The machines (block, block item and block entity type under one id), the portable developer and
 * the dark matter beetle's entity type.
 */
public final class AcademyContent {
    /**
     * All four registers share the "academy" namespace, matching the ids that `id` builds.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "academy");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "academy");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "academy");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "academy");

    /**
     * Each of these holders is the one `machine` made from the id's key, so it binds to the type
     * that BLOCK_ENTITIES registers under the same id.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AbilityInterfererBlockEntity>>
            INTERFERER_ENTITY = machine("ability_interferer", AbilityInterfererBlockEntity::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CatEngineBlockEntity>>
            CAT_ENGINE_ENTITY = machine("cat_engine", CatEngineBlockEntity::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ImagFusorBlockEntity>>
            IMAG_FUSOR_ENTITY = machine("imag_fusor", ImagFusorBlockEntity::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MetalFormerBlockEntity>>
            METAL_ENTITY = machine("metal_former", MetalFormerBlockEntity::new);
    // The shared class learns which developer it is from the type it is given.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NormalDeveloperBlockEntity>>
            DEV_NORMAL_ENTITY = machine("developer_normal",
                    (pos, state) -> new NormalDeveloperBlockEntity(AcademyContent.DEV_NORMAL_ENTITY.get(), pos, state));
    /**
     * The lambda reads the field only when a block entity is created. That happens after class
     * initialisation has assigned the field, so a holder can name itself inside its own factory.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NormalDeveloperBlockEntity>>
            DEV_ADVANCED_ENTITY = machine("developer_advanced",
                    (pos, state) -> new NormalDeveloperBlockEntity(AcademyContent.DEV_ADVANCED_ENTITY.get(), pos, state));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhaseGeneratorBlockEntity>>
            PHASE_GEN_ENTITY = machine("phase_gen", PhaseGeneratorBlockEntity::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarGeneratorBlockEntity>>
            SOLAR_ENTITY = machine("solar", SolarGeneratorBlockEntity::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindBodyBlockEntity>>
            WIND_BODY_ENTITY = machine("windgen_main", WindBodyBlockEntity::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessMatrixBlockEntity>>
            MATRIX_ENTITY = machine("matrix", WirelessMatrixBlockEntity::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessNodeBlockEntity>>
            NODE_ENTITY = machine("wireless_node", WirelessNodeBlockEntity::new);

    public static final DeferredHolder<Item, DeveloperPortable> DEVELOPER_PORTABLE =
            AcademyIds.register(ITEMS, "developer_portable", () -> new DeveloperPortable(AcademyIds.item()));

    /**
     * `build` needs the entity type's key, made here from the same path the type is registered
     * under. The hitbox is 1.4 wide and 1.0 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DarkMatterBeetle>> DARK_MATTER_BEETLE =
            ENTITIES.register("dark_matter_beetle", () -> EntityType.Builder.of(DarkMatterBeetle::new, MobCategory.MISC)
                    .sized(1.4F, 1.0F).build(ResourceKey.create(Registries.ENTITY_TYPE, id("dark_matter_beetle"))));

    private AcademyContent() {}

    /**
     * By the time this runs, MENUS is already set, because the class finishes static
     * initialisation before any of its static methods runs. Call it with the mod's own event bus.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITIES.register(modBus);
        MENUS.register(modBus);
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }

    /**
     * Registers a machine's block, its item and its block entity type under one id. The block
     * reaches its type through a holder made from the id, because the type needs the block first.
     */
    private static <T extends BlockEntity> DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> machine(
            String id, BlockEntityType.BlockEntitySupplier<T> factory) {
        // This holder is made from the key alone, before anything is registered. It binds when
        // BLOCK_ENTITIES registers the type under the same id.
        DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> type =
                DeferredHolder.create(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id(id)));
        DeferredHolder<Block, MachineBlock> block =
                AcademyIds.register(BLOCKS, id, () -> new MachineBlock(AcademyIds.block().strength(3.0F), type));
        // block.get() runs inside the supplier, during item registration, and blocks are
        // registered before items.
        AcademyIds.register(ITEMS, id, () -> new BlockItem(block.get(), AcademyIds.blockItem()));
        // The type accepts only this machine's block, so the factory is used only for that block.
        BLOCK_ENTITIES.register(id, () -> new BlockEntityType<>(factory, block.get()));
        return type;
    }

    // Declared ahead of its holders, since static fields initialise in textual order.
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "academy");
    /**
     * IMenuTypeExtension.create makes a menu type whose client-side factory also receives the
     * extra data the server sends; DeveloperMenu::client is that factory.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DeveloperMenu>> DEVELOPER_MENU =
            MENUS.register("developer", () -> IMenuTypeExtension.create(DeveloperMenu::client));
    /**
     * The interferer's client menu ignores the inventory and the extra data and is built from the
     * window id alone.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AbilityInterfererMenu>> INTERFERER_MENU =
            MENUS.register("ability_interferer", () -> IMenuTypeExtension.create((id, inventory, extra) -> new AbilityInterfererMenu(id)));
}
