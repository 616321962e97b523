// Stand-in for the game/loader type net.minecraft.network.chat.MutableComponent: not the game, only the members the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    public String getString() { throw new UnsupportedOperationException("stand-in: getString"); }
    public MutableComponent withStyle(ChatFormatting p0) { throw new UnsupportedOperationException("stand-in: withStyle"); }
}
