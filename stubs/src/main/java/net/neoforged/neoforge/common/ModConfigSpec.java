// Stand-in for the loader's ModConfigSpec (not the loader): a tree of typed values read from and saved to a small
// TOML-like file ("[a.b]" tables, "key = value" lines, "#" comments; values are booleans, numbers, quoted strings
// and [lists]). Missing or invalid entries take their defaults on load and the file is rewritten.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sections;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sections) {
        this.values = values;
        this.sections = sections;
    }

    public boolean isLoaded() { return file != null; }

    @Override
    public synchronized void load(Path file) {
        Map<List<String>, Object> raw = new HashMap<>();
        boolean rewrite = !Files.exists(file);
        if (!rewrite) {
            try {
                raw = parse(Files.readAllLines(file, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> value : values)
            rewrite |= !value.accept(raw.get(value.path));
        this.file = file;
        if (rewrite) save();
    }

    /** Writes every current value to the file this spec was loaded from. */
    public synchronized void save() {
        if (file == null) throw new IllegalStateException("Config is not loaded yet");
        StringBuilder out = new StringBuilder();
        for (var section : sections.entrySet()) {
            List<String> path = section.getKey();
            if (!path.isEmpty()) {
                out.append('\n');
                comment(out, section.getValue(), "");
                out.append('[').append(String.join(".", path.stream().map(ModConfigSpec::key).toList())).append("]\n");
            }
            String indent = path.isEmpty() ? "" : "\t";
            for (ConfigValue<?> value : values) {
                if (!value.path.subList(0, value.path.size() - 1).equals(path)) continue;
                comment(out, value.comment, indent);
                if (value.range != null) out.append(indent).append("# ").append(value.range).append('\n');
                out.append(indent).append(key(value.path.getLast())).append(" = ").append(format(value.value)).append('\n');
            }
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void comment(StringBuilder out, String comment, String indent) {
        if (comment != null)
            for (String line : comment.split("\n")) out.append(indent).append("# ").append(line).append('\n');
    }

    private static String key(String part) {
        return part.matches("[A-Za-z0-9_-]+") ? part : format(part);
    }

    private static String format(Object value) {
        if (value instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        if (value instanceof Enum<?> e) return format(e.name());
        if (value instanceof List<?> list) return "[" + String.join(", ", list.stream().map(ModConfigSpec::format).toList()) + "]";
        return String.valueOf(value);
    }

    /**
     * Each line is read on its own, so a list spread over several lines, which TOML and the
     * loader's parser accept, reads as missing here and is reset to its default.
     */
    private static Map<List<String>, Object> parse(List<String> lines) {
        Map<List<String>, Object> raw = new HashMap<>();
        List<String> table = List.of();
        for (String line : lines) {
            Cursor c = new Cursor(line.strip());
            if (c.end() || c.peek() == '#') continue;
            if (c.peek() == '[') {
                c.pos++;
                table = c.keys(']');
                continue;
            }
            List<String> path = new ArrayList<>(table);
            path.addAll(c.keys('='));
            Object value = c.value();
            if (value != null) raw.put(List.copyOf(path), value);
        }
        return raw;
    }

    /** A tiny reader over one line; unreadable input yields null values rather than failing the load. */
    private static final class Cursor {
        final String s;
        int pos;

        Cursor(String s) { this.s = s; }

        boolean end() { return pos >= s.length(); }
        char peek() { return s.charAt(pos); }
        void skip() { while (!end() && Character.isWhitespace(peek())) pos++; }

        List<String> keys(char terminator) {
            List<String> keys = new ArrayList<>();
            while (true) {
                skip();
                if (end()) return keys;
                if (peek() == '"') keys.add((String) value());
                else {
                    int start = pos;
                    while (!end() && peek() != '.' && peek() != terminator && !Character.isWhitespace(peek())) pos++;
                    keys.add(s.substring(start, pos));
                }
                skip();
                if (end()) return keys;
                char c = s.charAt(pos++);
                if (c == terminator) return keys;
            }
        }

        Object value() {
            skip();
            if (end()) return null;
            char c = peek();
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (pos++; !end() && peek() != '"'; pos++) {
                    if (peek() == '\\' && pos + 1 < s.length()) pos++;
                    b.append(peek());
                }
                pos++;
                return b.toString();
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (true) {
                    skip();
                    if (end()) return null;
                    if (peek() == ']') { pos++; return list; }
                    Object element = value();
                    if (element == null) return null;
                    list.add(element);
                    skip();
                    if (!end() && peek() == ',') pos++;
                }
            }
            int start = pos;
            while (!end() && peek() != ',' && peek() != ']' && peek() != '#' && !Character.isWhitespace(peek())) pos++;
            String token = s.substring(start, pos);
            if (token.equals("true") || token.equals("false")) return Boolean.parseBoolean(token);
            try {
                if (token.matches("[+-]?\\d+")) {
                    long l = Long.parseLong(token);
                    return l == (int) l ? (Object) (int) l : (Object) l;
                }
                return Double.parseDouble(token.replace("inf", "Infinity").replace("nan", "NaN"));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sections = new LinkedHashMap<>();
        private String comment;

        public Builder() {
            sections.put(List.of(), null);
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), sections);
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * The key is ignored here, whereas the loader's builder records it as the entry's or
         * section's translation key for its config screen.
         */
        public Builder translation(String key) { return this; }

        /** Changes take effect after a restart; recorded by the real loader for its UI only. */
        public Builder gameRestart() { return this; }

        public Builder push(String path) { return push(split(path)); }

        public Builder push(List<String> path) {
            current.addAll(path);
            List<String> key = List.copyOf(current);
            if (comment != null || !sections.containsKey(key)) sections.put(key, comment != null ? comment : sections.get(key));
            comment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > current.size()) throw new IllegalArgumentException("Attempted to pop " + count + " levels, only " + current.size() + " pushed");
            for (int i = 0; i < count; i++) current.removeLast();
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(String path, V value, T defaultValue, Function<Object, T> convert, String range) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            value.init(List.copyOf(full), defaultValue, convert, comment, range);
            sections.putIfAbsent(List.copyOf(full.subList(0, full.size() - 1)), null);
            comment = null;
            values.add(value);
            return value;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(path, new ConfigValue<>(), defaultValue, raw -> type.isInstance(raw) ? (T) raw : null, null);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(), defaultValue, raw -> raw instanceof Boolean b ? b : null, null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(), defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max ? i : null, "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(), defaultValue,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null, "Range: " + min + " ~ " + max);
        }

        @SuppressWarnings("unchecked")
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> type = (Class<V>) defaultValue.getDeclaringClass();
            return add(path, new EnumValue<>(), defaultValue, raw -> {
                if (!(raw instanceof String name)) return null;
                for (V constant : type.getEnumConstants())
                    if (constant.name().equalsIgnoreCase(name)) return constant;
                return null;
            }, "Allowed Values: " + String.join(", ", Arrays.stream(type.getEnumConstants()).map(Enum::name).toList()));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, null, elementValidator);
        }

        /**
         * newElement is ignored here, whereas the loader keeps it so its config screen can add new
         * list entries.
         */
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<>(), defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator) ? List.copyOf((List<? extends T>) list) : null, null);
        }

        private static List<String> split(String path) { return List.of(path.split("\\.")); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private ModConfigSpec spec;
        private List<String> path;
        private T defaultValue;
        private Function<Object, T> convert;
        private String comment, range;
        private T value;

        ConfigValue() {}

        void init(List<String> path, T defaultValue, Function<Object, T> convert, String comment, String range) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.convert = convert;
            this.comment = comment;
            this.range = range;
        }

        /** Takes the file's entry; false when it was missing or invalid and the default was used. */
        boolean accept(Object raw) {
            T read = raw == null ? null : convert.apply(raw);
            value = read != null ? read : defaultValue;
            return read != null;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            return value;
        }

        public T getDefault() { return defaultValue; }

        public List<String> getPath() { return path; }

        /** Changes the running value; {@link #save()} writes it. */
        public void set(T value) {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            this.value = value;
        }

        public void save() { spec.save(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue() {}
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue() {}
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue() {}
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue() {}
    }
}
