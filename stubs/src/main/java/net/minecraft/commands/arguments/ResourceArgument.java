// Stand-in for the game's ResourceArgument (not the game): an id naming an entry of a registry.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;

public class ResourceArgument<T> implements ArgumentType<Identifier> {
    private final ResourceKey<? extends Registry<T>> registry;

    private ResourceArgument(ResourceKey<? extends Registry<T>> registry) {
        this.registry = registry;
    }

    public static <T> ResourceArgument<T> resource(ResourceKey<? extends Registry<T>> registry) { return new ResourceArgument<>(registry); }

    public static Holder.Reference<MobEffect> getMobEffect(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        Identifier id = context.getArgument(name, Identifier.class);
        Registry<MobEffect> effects = context.getSource().getServer().registryAccess().lookupOrThrow(Registries.MOB_EFFECT);
        return effects.get(ResourceKey.create(Registries.MOB_EFFECT, id))
                .orElseThrow(() -> new CommandSyntaxException("Unknown effect '" + id + "'"));
    }

    /**
     * Yields the bare Identifier and leaves the registry lookup to getMobEffect at run time; the
     * game's argument resolves a Holder.Reference while parsing, so an unknown id fails there.
     */
    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Identifier id = Identifier.tryParse(reader.readUnquotedString());
        if (id == null) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid " + registry.identifier().getPath() + " id");
        }
        return id;
    }
}
