// Stand-in for the game/loader type net.neoforged.neoforge.common.ModConfigSpec: not the game, only the members the mod calls.
package net.neoforged.neoforge.common;

import java.util.List;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    public boolean isLoaded() { throw new UnsupportedOperationException("stand-in: isLoaded"); }

    public static class Builder {
        public Builder() {}
        public ModConfigSpec build() { throw new UnsupportedOperationException("stand-in: build"); }
        public ModConfigSpec.Builder comment(String... p0) { throw new UnsupportedOperationException("stand-in: comment"); }
        public ModConfigSpec.BooleanValue define(String p0, boolean p1) { throw new UnsupportedOperationException("stand-in: define"); }
        public ModConfigSpec.DoubleValue defineInRange(String p0, double p1, double p2, double p3) { throw new UnsupportedOperationException("stand-in: defineInRange"); }
        public ModConfigSpec.Builder gameRestart() { throw new UnsupportedOperationException("stand-in: gameRestart"); }
        public ModConfigSpec.Builder pop() { throw new UnsupportedOperationException("stand-in: pop"); }
        public ModConfigSpec.Builder push(String p0) { throw new UnsupportedOperationException("stand-in: push"); }
        public ModConfigSpec.Builder push(List<String> p0) { throw new UnsupportedOperationException("stand-in: push"); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        public T get() { throw new UnsupportedOperationException("stand-in: get"); }
        public List<String> getPath() { throw new UnsupportedOperationException("stand-in: getPath"); }
        public void set(T p0) {}
    }

    public static class BooleanValue extends ModConfigSpec.ConfigValue<Boolean> {
    }

    public static class DoubleValue extends ModConfigSpec.ConfigValue<Double> {
    }
}
