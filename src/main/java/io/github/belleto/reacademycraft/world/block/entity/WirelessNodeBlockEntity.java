/*
 * Keeps a wireless node's own state on top of the shared machine base: a display name and a link
 * password, both saved with the block. Each setter marks the block entity changed so the new value
 * is written at the next save. Loading falls back to the current field values when a key is
 * absent.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.world.AcademyContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A wireless node: an FE buffer with one item slot, the name the developer screen shows and the
 * password a link to it needs.
 */
public final class WirelessNodeBlockEntity extends MachineBlockEntity {
    private String name = "Unnamed";
    /** Empty means anyone in range may link to the node. */
    private String password = "";

    public WirelessNodeBlockEntity(BlockPos pos, BlockState state) {
        super(AcademyContent.NODE_ENTITY.get(), pos, state, 15_000, 1, 0, null);
    }

    public String nodeName() {
        return name;
    }

    public String password() {
        return password;
    }

    public void rename(String name) {
        this.name = name;
        // Without setChanged the level is not told the block entity changed, so a rename could be
        // lost if no other change triggers a save.
        setChanged();
    }

    public void setPassword(String password) {
        this.password = password;
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("name", name);
        output.putString("password", password);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // getStringOr keeps the field's current value when the key is missing, so data saved
        // without these keys loads as "Unnamed" with an empty password.
        name = input.getStringOr("name", name);
        password = input.getStringOr("password", password);
    }
}
