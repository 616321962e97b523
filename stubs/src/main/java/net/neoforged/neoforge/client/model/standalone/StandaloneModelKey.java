// Stand-in for the game/loader type net.neoforged.neoforge.client.model.standalone.StandaloneModelKey: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

public final class StandaloneModelKey<T> {
    protected StandaloneModelKey() {}
    public StandaloneModelKey(Supplier<String> p0) {}
}
