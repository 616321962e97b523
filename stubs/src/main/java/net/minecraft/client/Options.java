// Stand-in for the game's Options (not the game): the movement key mappings, language and camera view.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Unlike the game, whose Options loads from and saves to its options file and holds many more
 * settings, this stub keeps only these fixed defaults in memory.
 */
public class Options {
    public final KeyMapping keyUp = movement("key.forward", InputConstants.KEY_W);
    public final KeyMapping keyLeft = movement("key.left", InputConstants.KEY_A);
    public final KeyMapping keyDown = movement("key.back", InputConstants.KEY_S);
    public final KeyMapping keyRight = movement("key.right", InputConstants.KEY_D);
    public final KeyMapping keyJump = movement("key.jump", InputConstants.KEY_SPACE);
    public final KeyMapping keyShift = movement("key.sneak", InputConstants.KEY_LSHIFT);
    public final KeyMapping keySprint = movement("key.sprint", InputConstants.KEY_LCONTROL);
    public String languageCode = "en_us";
    private CameraType cameraType = CameraType.FIRST_PERSON;

    private static KeyMapping movement(String name, int key) {
        return new KeyMapping(name, key, KeyMapping.Category.MOVEMENT);
    }

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
