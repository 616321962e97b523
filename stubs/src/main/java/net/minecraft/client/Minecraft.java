// Stand-in for the game/loader type net.minecraft.client.Minecraft: not the game, only the members the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    public Font font;
    public Gui gui;
    public ClientLevel level;
    public Options options;
    public LocalPlayer player;
    public Entity getCameraEntity() { return null; }
    public ClientPacketListener getConnection() { return null; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return null; }
    public static Minecraft getInstance() { return null; }
    public ModelManager getModelManager() { return null; }
    public TextureManager getTextureManager() { return null; }
    public Window getWindow() { return null; }
    public boolean isPaused() { return false; }
    public boolean isSameThread() { return false; }
    public boolean isWindowActive() { return false; }
}
