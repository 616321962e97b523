// Stand-in for the game's ItemStack (not the game): an item, a count and data components, with the save codecs
// ({"id", "count", "components": {component id: value}}; components without a codec or id are not saved).
package net.minecraft.world.item;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionHand;
import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::write, ItemStack::read);
    /** Also accepts and writes the empty stack (as an empty map). */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(
            stack -> stack.isEmpty() ? Map.of() : write(stack),
            plain -> plain instanceof Map<?, ?> map && map.isEmpty() ? EMPTY : read(plain));

    private final Item item;
    private int count;
    /**
     * Only the components set on this stack are held here, while the game also reports the item's
     * default components, so has, get and getComponents see fewer here.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    /**
     * The item's default is always used here, while the game reads the stack's max-stack-size
     * component, which can override it.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** A copy of this stack, which is left empty. */
    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    // ---- components ----
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public DataComponentMap getComponents() { return DataComponentMap.of(components); }

    public void applyComponents(DataComponentMap map) {
        for (DataComponentType<?> type : map.keySet()) components.put(type, map.get(type));
    }

    public <T, C> T getCapability(ItemCapability<T, C> capability, C context) {
        return capability.getCapability(this, context);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }

    // ---- codec ----
    private static Registry<DataComponentType<?>> componentTypes() {
        return BuiltInRegistries.lookup(Registries.DATA_COMPONENT_TYPE);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object write(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack not allowed");
        Identifier id = Objects.requireNonNull(BuiltInRegistries.ITEM.getKey(stack.item), () -> "Unregistered item " + stack.item);
        Map<String, Object> saved = new LinkedHashMap<>();
        stack.components.forEach((type, value) -> {
            Identifier typeId = componentTypes().getKey(type);
            Codec codec = type.codec();
            if (typeId != null && codec != null) saved.put(typeId.toString(), codec.write(value));
        });
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id.toString());
        out.put("count", stack.count);
        if (!saved.isEmpty()) out.put("components", saved);
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack read(Object plain) {
        Map<String, Object> map = (Map<String, Object>) plain;
        Identifier id = Identifier.parse((String) map.get("id"));
        Item item = BuiltInRegistries.ITEM.get(ResourceKey.create(Registries.ITEM, id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id)).value();
        // Any count is accepted here, while the game's codec rejects counts outside 1 to 99.
        ItemStack stack = new ItemStack(item, map.containsKey("count") ? ((Number) map.get("count")).intValue() : 1);
        if (map.get("components") instanceof Map<?, ?> saved) {
            saved.forEach((key, value) -> {
                Identifier typeId = Identifier.parse((String) key);
                DataComponentType type = componentTypes().get(ResourceKey.create(Registries.DATA_COMPONENT_TYPE, typeId))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown component " + typeId)).value();
                if (type.codec() != null) stack.components.put(type, type.codec().read(value));
            });
        }
        return stack;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
}
