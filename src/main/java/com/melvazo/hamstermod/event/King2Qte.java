package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.QtePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Quick-time prompts for the King Zombie 2.0 fight: the server picks a key,
 * tells the client to show it, and judges the press or the timeout.
 */
@Mod.EventBusSubscriber(modid = "hamstermod")
public final class King2Qte {

    /** Press window for a fight prompt, in ticks. */
    public static final int PRESS_TICKS = 20;

    /** Press window for a punch prompt, in ticks. */
    public static final int PUNCH_PRESS_TICKS = 40;

    public static final int STYLE_FIGHT = 0;          // normal prompt
    /**
     * Any style other than STYLE_PUNCH gets the PRESS_TICKS window.
     */
    public static final int STYLE_PUNCH = 1;          // longer window

    /** One open prompt for one player: key (index into {@link QtePacket#KEYS}),
     * remaining ticks and the callback that receives the verdict. */
    public static final class Pending {
        public final int id;
        public final int key;
        public final ServerPlayer player;
        public int left;
        final Consumer<Boolean> done;

        Pending(int id, int key, ServerPlayer p, int ticks, Consumer<Boolean> done) {
            this.id = id; this.key = key; this.player = p; this.left = ticks; this.done = done;
        }
    }

    /** Prompt-id source; client presses carry the id so a late press for an
     * old prompt cannot resolve a new one. */
    private static int nextId = 1;

    /**
     * Keyed by player UUID, so a player has at most one open prompt.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private King2Qte() {}

    /** Test override for the prompt key; negative means a random key. */
    public static int testForceKey = -1;

    /** Open a prompt for {@code p}: random key, shown on the client for the
     * window; {@code done(true)} on the right key, {@code done(false)} on a wrong
     * key or when the time runs out. An open prompt of the same player is
     * resolved as a failure first. */
    public static Pending start(final ServerPlayer p, final int index, final int total,
                                final int style, final Consumer<Boolean> done) {
        // The old prompt's callback runs with false before the new prompt is stored.
        cancel(p, false);                      // supersede the open prompt
        final RandomSource r = p.m_217043_();
        // A forced key is used as an index into KEYS unchecked, so it must be below KEYS.length.
        final int key = testForceKey >= 0 ? testForceKey : r.m_188503_(QtePacket.KEYS.length);
        final int ticks = style == STYLE_PUNCH ? PUNCH_PRESS_TICKS : PRESS_TICKS;
        final Pending q = new Pending(nextId++, key, p, ticks, done);
        // Stored before the packet is sent, so the prompt exists by the time the client can
        // answer.
        PENDING.put(p.m_20148_(), q);
        ModNetwork.sendQte(p, new QtePacket(0, q.id, key, ticks, index, total, style));
        ModLog.event("[king2-qte] {} prompt #{} key {} ({}/{})", p.m_7755_().getString(), q.id,
                QtePacket.KEYS[key], index + 1, total);
        return q;
    }

    /** Open prompt for the player, or null. */
    public static Pending pending(final ServerPlayer p) {
        return PENDING.get(p.m_20148_());
    }

    /** Server verdict on a key press from the client. The prompt id must
     * match the open prompt; a stale press resolves nothing. */
    public static void press(final ServerPlayer p, int promptId, int key) {
        final Pending q = PENDING.get(p.m_20148_());
        if (q == null || q.id != promptId) return;    // stale press
        // Any wrong key fails the prompt at once; there is no retry within the window.
        resolve(q, key == q.key);
    }

    /** Resolves the player's open prompt, if any, as success or failure. */
    public static void cancel(final ServerPlayer p, final boolean asSuccess) {
        final Pending q = PENDING.get(p.m_20148_());
        if (q != null) resolve(q, asSuccess);
    }

    /** Single exit for a prompt: remove it, close the client overlay, deliver
     * the verdict. */
    static void resolve(final Pending q, final boolean ok) {
        // Resolving the same prompt again, or one already replaced, does nothing.
        if (PENDING.get(q.player.m_20148_()) != q) return;   // already resolved
        // Removed before the callback runs, so the callback may open the player's next prompt.
        PENDING.remove(q.player.m_20148_());
        ModNetwork.sendQte(q.player, new QtePacket(1, q.id, q.key, ok ? 1 : 0, 0, 0, 0));
        ModLog.event("[king2-qte] {} prompt #{} {}", q.player.m_7755_().getString(), q.id, ok ? "OK" : "FAIL");
        try {
            q.done.accept(ok);
        } catch (final RuntimeException ex) {
            ModLog.event("[king2-qte] callback failed: {}", ex.toString());     // a callback bug must not break the tick
        }
    }

    /** Per-tick timeout for every open prompt; a dead or removed player fails it. */
    @SubscribeEvent
    public static void onTick(final TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        // Iterate a copy: resolve removes entries and callbacks may add new ones.
        for (final Pending q : new ArrayList<>(PENDING.values())) {
            // Decrement before the test: a 20-tick window fails at the end of the 21st tick after
            // start.
            if (--q.left < 0 || !q.player.m_6084_() || q.player.m_213877_()) {
                resolve(q, false);
            }
        }
    }
}
