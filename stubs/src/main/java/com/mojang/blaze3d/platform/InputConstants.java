// Stand-in for the game/loader type com.mojang.blaze3d.platform.InputConstants: not the game, only the members the mod calls.
package com.mojang.blaze3d.platform;


public class InputConstants {

    public static final class Key {
        public InputConstants.Type getType() { return null; }
    }

    public enum Type {
        MOUSE;
    }
}
