// Stand-in for Minecraft's Tag: only what the mod calls.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_(); // getId: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array
    Tag m_6426_(); // copy
}
