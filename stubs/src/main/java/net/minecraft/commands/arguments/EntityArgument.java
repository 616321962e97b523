// Stand-in for the game's EntityArgument (not the game): selectors @s @p @a @e, a player name or a UUID.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private EntityArgument() {
    }

    public static EntityArgument entities() { return new EntityArgument(); }

    /** The entities the selector names when the command runs; none found is a failure, as in the game. */
    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        // Only @s, @p, @a and @e are accepted, and no bracketed filters are read; the game also
        // has @r and filters such as [type=...].
        if (text.isEmpty() || text.startsWith("@") && !List.of("@s", "@p", "@a", "@e").contains(text)) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Unknown selector type '" + text + "'");
        }
        return new Selector(text);
    }

    public record Selector(String text) {
        List<Entity> find(CommandSourceStack source) {
            MinecraftServer server = source.getServer();
            List<Entity> out = new ArrayList<>();
            switch (text) {
                case "@s" -> {
                    if (source.getEntity() != null) out.add(source.getEntity());
                }
                case "@a" -> out.addAll(server.getPlayerList().getPlayers());
                case "@p" -> server.getPlayerList().getPlayers().stream()
                        .filter(p -> p.level() == source.getLevel())
                        .min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition())))
                        .ifPresent(out::add);
                case "@e" -> {
                    for (ServerLevel level : server.getAllLevels()) out.addAll(level.getAllEntities());
                }
                default -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(text);
                    if (player != null) out.add(player);
                    else byUuid(server, out);
                }
            }
            return out;
        }

        private void byUuid(MinecraftServer server, List<Entity> out) {
            UUID uuid;
            try {
                uuid = UUID.fromString(text);
            } catch (IllegalArgumentException e) {
                return;
            }
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(uuid);
                if (entity != null) out.add(entity);
            }
        }
    }
}
