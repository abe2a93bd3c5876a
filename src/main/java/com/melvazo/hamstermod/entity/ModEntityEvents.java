package com.melvazo.hamstermod.entity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom entity event byte IDs.
 *
 * New IDs grow upward from MIN_ID so they stay clear of the vanilla ones.
 */
public final class ModEntityEvents {
    /** Smallest event id this mod owns; not an event itself. */
    public static final byte MIN_ID = 100;

    /**
     * Same value as MIN_ID; all() drops only the field named MIN_ID, so this one stays. Ids are
     * bytes: MIN_ID + n compiles only while the result is at most 127, leaving 100 to 127.
     */
    public static final byte TITAN_SMASH = MIN_ID;

    public static final byte WARRIOR_ATTACK = MIN_ID + 1;

    // ---- Vehicles ----

    public static final byte VEHICLE_FIRE = MIN_ID + 2;

    // ---- King ----

    public static final byte KING_ATTACK = MIN_ID + 3;

    public static final byte KING_ARM_RIP = MIN_ID + 4;

    public static final byte KING_SWAT = MIN_ID + 5;

    public static final byte KING_FLEE = MIN_ID + 6;

    /** Vanilla entity event ids. */
    public static final int[] VANILLA_IDS = {
            3, 6, 7, 18, 20, 21, 29, 30, 35,
            46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 60, 63 };

    private ModEntityEvents() {
    }

    /** All event constants as a name-to-byte map, without MIN_ID. */
    public static Map<String, Byte> all() {
        // Entry order follows getDeclaredFields, which Java does not guarantee to be declaration
        // order.
        Map<String, Byte> out = new LinkedHashMap<>();
        for (Field f : ModEntityEvents.class.getDeclaredFields()) {
            // Keeps static byte fields only; VANILLA_IDS is an int[] and is never included.
            if (f.getType() != byte.class || !Modifier.isStatic(f.getModifiers())) continue;
            if (f.getName().equals("MIN_ID")) continue; // the floor, not an event
            try {
                // A null receiver works because the field is static.
                out.put(f.getName(), f.getByte(null));
            } catch (IllegalAccessException e) {
                // Rethrown unchecked so callers need no checked exception.
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
