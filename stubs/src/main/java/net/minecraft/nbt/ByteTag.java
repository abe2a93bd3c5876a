// Stand-in for Minecraft's ByteTag: only what the mod calls.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 1; }
}
