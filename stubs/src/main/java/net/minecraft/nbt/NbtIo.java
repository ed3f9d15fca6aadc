// Stand-in for net.minecraft.nbt.NbtIo (Minecraft 1.20.1): reads and writes tags as a self-describing binary
// stream (type byte, name, payload; uncompressed).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class NbtIo {
    private NbtIo() {
    }

    /** read(File): null when the file does not exist */
    public static CompoundTag m_128953_(File file) throws IOException {
        if (!file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return m_128928_(in);
        }
    }

    /** write(CompoundTag, File) */
    public static void m_128955_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            m_128941_(tag, out);
        }
    }

    /** read(DataInput) */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        // A root that is not a compound fails here before its name is read; Minecraft reads the
        // whole tag first and then rejects it.
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound tag, got " + type);
        in.readUTF();
        // An IOException from the payload reaches the caller unchanged here, whereas Minecraft
        // wraps a payload read failure in a crash-report exception.
        return (CompoundTag) readPayload(type, in, 0);
    }

    /** write(CompoundTag, DataOutput) */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag.m_7060_()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).m_7063_());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) tag).m_7053_());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).m_7047_());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).m_7046_());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).m_7057_());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).m_7061_());
            case Tag.TAG_STRING -> out.writeUTF(tag.m_7916_());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] a = (byte[]) ((ArrayTag) tag).array;
                out.writeInt(a.length);
                out.write(a);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = (int[]) ((ArrayTag) tag).array;
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = (long[]) ((ArrayTag) tag).array;
                out.writeInt(a.length);
                for (long v : a) out.writeLong(v);
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.m_7264_());
                out.writeInt(list.size());
                for (Tag t : list) writePayload(t, out);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                for (String key : c.m_128431_()) {
                    Tag t = c.m_128423_(key);
                    out.writeByte(t.m_7060_());
                    out.writeUTF(key);
                    writePayload(t, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unknown tag type " + tag.m_7060_());
        }
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        // Nesting that is too deep throws an IOException here, where Minecraft throws a
        // RuntimeException.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (type) {
            case Tag.TAG_BYTE: return new NumericTag(type, in.readByte());
            case Tag.TAG_SHORT: return new NumericTag(type, in.readShort());
            case Tag.TAG_INT: return new NumericTag(type, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(type, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(type, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(type, in.readDouble());
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ArrayTag(type, a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new ArrayTag(type, a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new ArrayTag(type, a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    c.m_128365_(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
