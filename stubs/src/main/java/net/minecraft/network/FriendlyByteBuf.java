// Stand-in for the game/loader type net.minecraft.network.FriendlyByteBuf: not the game, only the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public abstract class FriendlyByteBuf extends ByteBuf {
    public BlockPos readBlockPos() { throw new UnsupportedOperationException("stand-in: readBlockPos"); }
    public <T> T readEnum(Class<T> p0) { throw new UnsupportedOperationException("stand-in: readEnum"); }
    public Identifier readIdentifier() { throw new UnsupportedOperationException("stand-in: readIdentifier"); }
    public CompoundTag readNbt() { throw new UnsupportedOperationException("stand-in: readNbt"); }
    public String readUtf(int p0) { throw new UnsupportedOperationException("stand-in: readUtf"); }
    public UUID readUUID() { throw new UnsupportedOperationException("stand-in: readUUID"); }
    public int readVarInt() { throw new UnsupportedOperationException("stand-in: readVarInt"); }
    public FriendlyByteBuf writeBlockPos(BlockPos p0) { throw new UnsupportedOperationException("stand-in: writeBlockPos"); }
    public FriendlyByteBuf writeEnum(Enum<?> p0) { throw new UnsupportedOperationException("stand-in: writeEnum"); }
    public FriendlyByteBuf writeIdentifier(Identifier p0) { throw new UnsupportedOperationException("stand-in: writeIdentifier"); }
    public FriendlyByteBuf writeNbt(Tag p0) { throw new UnsupportedOperationException("stand-in: writeNbt"); }
    public FriendlyByteBuf writeUtf(String p0, int p1) { throw new UnsupportedOperationException("stand-in: writeUtf"); }
    public FriendlyByteBuf writeUUID(UUID p0) { throw new UnsupportedOperationException("stand-in: writeUUID"); }
    public FriendlyByteBuf writeVarInt(int p0) { throw new UnsupportedOperationException("stand-in: writeVarInt"); }
}
