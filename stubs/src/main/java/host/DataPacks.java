// Part of the example host (stand-in for the game's data-pack loading; not the game): reads the damage types and
// damage-type tags that the mods ship under data/<namespace>/ into the damage type registry, as a server does
// when it loads its data packs.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Here the first root to define a key wins, but in the game a higher-priority pack replaces it.
 * Fields other than message_id and exhaustion, such as scaling, are ignored.
 */
final class DataPacks {
    private DataPacks() {}

    /** Loads every data/<ns>/damage_type/*.json, then every data/<ns>/tags/damage_type/**.json, below each root. */
    static void load(List<Path> roots) throws Exception {
        Registry<DamageType> registry = BuiltInRegistries.lookup(Registries.DAMAGE_TYPE);
        for (Path root : roots) {
            for (Path file : files(root, "damage_type")) {
                ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, id(root, file, "damage_type"));
                JsonObject json = read(file).getAsJsonObject();
                if (registry.get(key).isEmpty()) registry.register(key,
                        new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
            }
        }
        for (Path root : roots) {
            for (Path file : files(root, "tags/damage_type")) {
                TagKey<DamageType> tag = TagKey.create(Registries.DAMAGE_TYPE, id(root, file, "tags/damage_type"));
                for (JsonElement value : read(file).getAsJsonObject().getAsJsonArray("values")) {
                    // Only plain ids are handled here; the game's "#tag" references and object
                    // entries in tag files are not.
                    ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.parse(value.getAsString()));
                    Holder.Reference<DamageType> holder = registry.get(key)
                            .orElseThrow(() -> new IllegalStateException(file + " names an unknown damage type " + key));
                    holder.bindTags(List.of(tag));
                }
            }
        }
    }

    private static List<Path> files(Path root, String kind) throws Exception {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return List.of();
        try (Stream<Path> walk = Files.walk(data)) {
            return walk.filter(f -> f.toString().endsWith(".json")
                    && data.relativize(f).toString().replace('\\', '/').matches("[^/]+/" + kind + "/.+")).sorted().toList();
        }
    }

    private static Identifier id(Path root, Path file, String kind) {
        String relative = root.resolve("data").relativize(file).toString().replace('\\', '/');
        String namespace = relative.substring(0, relative.indexOf('/'));
        String path = relative.substring(namespace.length() + kind.length() + 2, relative.length() - ".json".length());
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    private static JsonElement read(Path file) throws Exception {
        return new JsonParser().parse(Files.readString(file));
    }
}
