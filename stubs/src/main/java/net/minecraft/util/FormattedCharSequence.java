// Stand-in for Minecraft's FormattedCharSequence: only what the mod calls.
package net.minecraft.util;

/** Text laid out in display order (kept as its plain string). */
@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
