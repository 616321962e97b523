// Stand-in for the game's KeyMapping (not the game): a named key binding with held state and queued clicks. Every
// mapping made is kept by name, so a host can press one with {@code KeyMapping.get(name).setDown(true)}.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final InputConstants.Key key;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = new InputConstants.Key(type, keyCode);
        this.category = category;
        ALL.put(name, this);
    }

    /** The mapping made under this name (e.g. "key.jump"), or null. */
    public static KeyMapping get(String name) { return ALL.get(name); }

    public static Collection<KeyMapping> all() { return Collections.unmodifiableCollection(ALL.values()); }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    public InputConstants.Key getKey() { return key; }

    public boolean isDown() { return down; }

    /** Pressing (up to down) also queues one click for {@link #consumeClick}. */
    public void setDown(boolean down) {
        // In the game, setDown only sets the held state and the keyboard handler queues clicks;
        // here going down queues one as well.
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(net.minecraft.resources.Identifier id) {
        public static final Category MOVEMENT = new Category(net.minecraft.resources.Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = new Category(net.minecraft.resources.Identifier.withDefaultNamespace("gameplay"));
    }

    /** The bound key as shown to the player: the character of a printable key, else the key's code. */
    public net.minecraft.network.chat.Component getTranslatedKeyMessage() {
        // For value 65 this shows "A"; the game shows a translated key name.
        int value = key.getValue();
        return net.minecraft.network.chat.Component.literal(key.getType() == InputConstants.Type.KEYSYM && value > 32
                && value < 127 ? String.valueOf((char) value) : key.toString());
    }
}
