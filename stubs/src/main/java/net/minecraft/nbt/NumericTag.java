// Stand-in for Minecraft's NumericTag: only what the mod calls.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number number();

    @Override default Tag m_6426_() { return this; }
}
