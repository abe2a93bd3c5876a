// Stand-in for Minecraft's Property: only what the mod calls.
package net.minecraft.world.level.block.state.properties;

public class Property<T extends Comparable<T>> {
    public final String name;

    public Property(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
