// Stand-in for Forge's EventPriority: only what the mod calls.
package net.minecraftforge.eventbus.api;

/** Listeners run from HIGHEST to LOWEST. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
