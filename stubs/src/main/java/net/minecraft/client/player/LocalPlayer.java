// Stand-in for the game's LocalPlayer (not the game): the client's own player, ticked by its ClientLevel; the
// portal screen effect fades in inside a nether portal and out elsewhere.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.Blocks;

public class LocalPlayer extends AbstractClientPlayer {
    public float portalEffectIntensity;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public ClientLevel level() { return (ClientLevel) super.level(); }

    @Override
    public void tick() {
        super.tick();
        boolean inPortal = level().getBlockState(blockPosition()).is(Blocks.NETHER_PORTAL);
        portalEffectIntensity = inPortal ? Math.min(1.0F, portalEffectIntensity + 0.0125F) : Math.max(0.0F, portalEffectIntensity - 0.05F);
    }
}
