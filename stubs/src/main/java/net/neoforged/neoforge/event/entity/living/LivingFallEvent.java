// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.living.LivingFallEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;


public class LivingFallEvent extends LivingEvent {
    public double getDistance() { return 0.0; }
    public void setDistance(double p0) {}
}
