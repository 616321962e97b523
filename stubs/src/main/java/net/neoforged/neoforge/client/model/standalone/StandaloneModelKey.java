// Stand-in for the loader's StandaloneModelKey (not the loader): identity key of a standalone model, with a name for logs.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

public final class StandaloneModelKey<T> {
    private final Supplier<String> name;

    public StandaloneModelKey(Supplier<String> name) { this.name = name; }

    @Override
    public String toString() { return "StandaloneModelKey[" + name.get() + "]"; }
}
