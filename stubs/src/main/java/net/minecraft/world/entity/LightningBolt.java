// Stand-in for the game's LightningBolt (not the game): a bolt that lives a few ticks; a visual-only one hurts nobody
// (the stand-in's bolts never strike, so that flag is all they carry).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        // Gone on the third tick; the game's bolt may reflash first.
        if (--life < 0) discard();
    }
}
