// Stand-in for Minecraft's NbtIo: only what the stand-in's own saves need (player data and saved data, uncompressed).
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) {
        try {
            Files.createDirectories(file.getParent());
            // Only the compound's payload is written. Minecraft's NbtIo first writes the root's
            // type id and an empty name, so these files fit only this stub's read.
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) { write(tag, out); }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file's compound, or null when there is no such file. */
    public static CompoundTag read(Path file) {
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return (CompoundTag) read((byte) 10, in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(Tag t, DataOutputStream out) throws IOException {
        switch (t.m_7060_()) {
            case 1 -> out.writeByte(((NumericTag) t).number().byteValue());
            case 3 -> out.writeInt(((NumericTag) t).number().intValue());
            case 4 -> out.writeLong(((NumericTag) t).number().longValue());
            case 5 -> out.writeFloat(((NumericTag) t).number().floatValue());
            case 6 -> out.writeDouble(((NumericTag) t).number().doubleValue());
            case 8 -> out.writeUTF(((StringTag) t).value());
            case 9 -> {
                ListTag l = (ListTag) t;
                out.writeByte(l.elementType());
                out.writeInt(l.size());
                for (Tag e : l) write(e, out);
            }
            case 10 -> {
                for (Map.Entry<String, Tag> e : ((CompoundTag) t).tags.entrySet()) {
                    out.writeByte(e.getValue().m_7060_());
                    out.writeUTF(e.getKey());
                    write(e.getValue(), out);
                }
                out.writeByte(0);
            }
            // Every id without its own case is treated as an int array. Minecraft's NbtIo also has
            // short, byte-array and long-array payloads.
            default -> {
                int[] a = ((IntArrayTag) t).value();
                out.writeInt(a.length);
                for (int i : a) out.writeInt(i);
            }
        }
    }

    private static Tag read(byte id, DataInputStream in) throws IOException {
        switch (id) {
            case 1: return ByteTag.valueOf(in.readByte());
            case 3: return IntTag.valueOf(in.readInt());
            case 4: return LongTag.valueOf(in.readLong());
            case 5: return FloatTag.m_128566_(in.readFloat());
            case 6: return DoubleTag.valueOf(in.readDouble());
            case 8: return new StringTag(in.readUTF());
            case 9: {
                byte type = in.readByte();
                ListTag l = new ListTag();
                for (int n = in.readInt(); n > 0; n--) l.add(read(type, in));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0;) {
                    String key = in.readUTF();
                    c.m_128365_(key, read(t, in));
                }
                return c;
            }
            default: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
        }
    }
}
