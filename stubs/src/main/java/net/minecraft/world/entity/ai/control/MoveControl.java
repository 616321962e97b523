// Stand-in for the game's MoveControl (not the game): turns the position the navigation wants this tick into the
// mob's yaw and forward speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    private boolean moveTo;

    public MoveControl(Mob mob) { this.mob = mob; }

    public boolean hasWanted() { return moveTo; }
    public double getWantedX() { return wantedX; }
    public double getWantedZ() { return wantedZ; }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        this.speedModifier = speedModifier;
        moveTo = true;
    }

    /** One step toward the wanted position; the wish lasts one tick, so the navigation renews it. */
    public void tick() {
        if (!moveTo) {
            mob.zza = 0;
            return;
        }
        moveTo = false;
        // Height is ignored: the game's control also jumps the mob up when the wanted point is a
        // step above it, and has strafe and jump modes this stub lacks.
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        if (dx * dx + dz * dz < 2.5E-7) {
            mob.zza = 0;
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float turn = Math.clamp(((yaw - mob.getYRot()) % 360.0F + 540.0F) % 360.0F - 180.0F, -90.0F, 90.0F);
        mob.setYRot(mob.getYRot() + turn);
        mob.yBodyRot = mob.yHeadRot = mob.getYRot();
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setSpeed(speed);
        mob.zza = speed;
    }
}
