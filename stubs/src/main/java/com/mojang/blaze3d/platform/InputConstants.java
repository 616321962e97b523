// Stand-in for the game's InputConstants (not the game): key codes and the keys they name.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_SPACE = 32, KEY_A = 65, KEY_D = 68, KEY_S = 83, KEY_W = 87;
    public static final int KEY_B = 66, KEY_C = 67, KEY_G = 71, KEY_M = 77, KEY_N = 78, KEY_V = 86, KEY_X = 88, KEY_Z = 90;
    public static final int KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_BACKSPACE = 259, KEY_RETURN = 257;

    /** A key code of the keyboard (or the scan code when the key has no code). */
    public static Key getKey(int keyCode, int scanCode) {
        // Builds a new Key on each call here, whereas the game hands out one cached Key per type
        // and value.
        return keyCode == -1 ? new Key(Type.SCANCODE, scanCode) : new Key(Type.KEYSYM, keyCode);
    }

    public static final class Key {
        private final InputConstants.Type type;
        private final int value;

        public Key(InputConstants.Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public InputConstants.Type getType() { return type; }

        public int getValue() { return value; }

        @Override
        public boolean equals(Object o) { return o instanceof Key k && k.type == type && k.value == value; }

        @Override
        public int hashCode() { return type.hashCode() * 31 + value; }

        @Override
        public String toString() { return type + ":" + value; }
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
    }
}
