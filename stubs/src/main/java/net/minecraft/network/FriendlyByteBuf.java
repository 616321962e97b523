// Stand-in for the game's FriendlyByteBuf (not the game): a netty buffer view (shared indices) with the game's wire forms:
// var-ints, length-checked UTF-8, UUIDs, ids, block positions, enums by ordinal and NBT.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private static final long MAX_NBT_BYTES = 2 * 1024 * 1024;

    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
        throw new DecoderException("VarInt too big");
    }

    public static ByteBuf writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return buf.writeByte(value);
    }

    public int readVarInt() { return readVarInt(buf); }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(buf, value);
        return this;
    }

    /** At most maxLength chars (and 3 bytes per char); longer input is a DecoderException. */
    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        if (bytes < 0 || bytes > maxLength * 3)
            throw new DecoderException("Encoded string length " + bytes + " outside 0.." + maxLength * 3);
        if (bytes > readableBytes()) throw new DecoderException("String of " + bytes + " bytes, only " + readableBytes() + " readable");
        String s = toString(readerIndex(), bytes, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + bytes);
        if (s.length() > maxLength) throw new DecoderException("String length " + s.length() + " > " + maxLength);
        return s;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new EncoderException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new EncoderException("String too big (" + bytes.length + " bytes)");
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public Identifier readIdentifier() {
        String s = readUtf();
        Identifier id = Identifier.tryParse(s);
        // An unparsable identifier is a DecoderException in this stub; the game's reader parses
        // strictly and throws its own identifier parsing exception instead.
        if (id == null) throw new DecoderException("Invalid identifier " + s);
        return id;
    }

    public FriendlyByteBuf writeIdentifier(Identifier id) { return writeUtf(id.toString()); }

    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public Vec3 readVec3() { return new Vec3(readDouble(), readDouble(), readDouble()); }

    public FriendlyByteBuf writeVec3(Vec3 v) {
        writeDouble(v.x);
        writeDouble(v.y);
        writeDouble(v.z);
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        T[] values = type.getEnumConstants();
        int i = readVarInt();
        // An ordinal outside the constants is a DecoderException in this stub; the game's readEnum
        // indexes the constants array without a check, so a bad ordinal there gives
        // ArrayIndexOutOfBoundsException.
        if (i < 0 || i >= values.length) throw new DecoderException("Bad " + type.getSimpleName() + " ordinal " + i);
        return values[i];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    /** Null when an empty tag was written; at most 2 MiB of tag data. */
    public CompoundTag readNbt() {
        try {
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(buf), NbtAccounter.create(MAX_NBT_BYTES));
            if (tag != null && !(tag instanceof CompoundTag)) throw new DecoderException("Not a compound tag: " + tag);
            return (CompoundTag) tag;
        } catch (IOException | IllegalArgumentException e) {
            throw new DecoderException(e);
        }
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new EncoderException(e);
        }
        return this;
    }
}
