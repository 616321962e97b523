// Stand-in for the game/loader type net.minecraft.world.level.ServerExplosion: not the game, only the members the mod calls.
package net.minecraft.world.level;

import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion implements Explosion {
    protected ServerExplosion() {}
    public ServerExplosion(ServerLevel p0, Entity p1, DamageSource p2, ExplosionDamageCalculator p3, Vec3 p4, float p5, boolean p6, Explosion.BlockInteraction p7) {}
    public Map<Player,Vec3> getHitPlayers() { throw new UnsupportedOperationException("stand-in: getHitPlayers"); }
    public static float getSeenPercent(Vec3 p0, Entity p1) { throw new UnsupportedOperationException("stand-in: getSeenPercent"); }
    public boolean isSmall() { throw new UnsupportedOperationException("stand-in: isSmall"); }
}
