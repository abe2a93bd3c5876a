// Stand-in for Minecraft's EntityDataSerializer: only what the mod calls.
package net.minecraft.network.syncher;

/** Marks the value type of a synched data entry (values are kept as they are, in process). */
public interface EntityDataSerializer<T> {
}
