// Stand-in for Minecraft's SoundManager: only what the mod calls.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.client.event.sound.PlayStreamingSourceEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Plays nothing audible: it keeps which sounds play, ticks the tickable ones and records each started
 * sound's volume and pitch every tick (a looping one's delay between loops doesn't matter here). Sounds come from the assets' sounds.json; a sound ends after the
 * length of its .ogg file (at once when there is no file), a looping one when it is stopped.
 */
public class SoundManager {
    /** Every sound started, in order. */
    public final List<Played> started = new ArrayList<>();
    private final Map<SoundInstance, Played> active = new LinkedHashMap<>();
    private final Map<SoundInstance, Long> delayed = new LinkedHashMap<>();
    private final Map<String, Map<String, Sound>> tables = new HashMap<>();
    private final Map<ResourceLocation, Integer> lengths = new HashMap<>();
    private final Options options;
    private long ticks;

    /** One started sound: its instance and what it played like, tick by tick. */
    public static final class Played {
        public final SoundInstance sound;
        public final long startTick;
        public final int lengthTicks;
        /** Per tick while playing: {volume, pitch, gain} (gain = volume scaled by the sliders). */
        public final List<float[]> samples = new ArrayList<>();
        public long endTick = -1;

        Played(SoundInstance sound, long startTick, int lengthTicks) {
            this.sound = sound;
            this.startTick = startTick;
            this.lengthTicks = lengthTicks;
        }

        @Override public String toString() { return sound.m_7904_() + "@" + startTick + (endTick < 0 ? "" : "-" + endTick); }
    }

    public SoundManager(Options options) { this.options = options; }

    /** play */
    public void m_120367_(SoundInstance original) {
        PlaySoundEvent event = new PlaySoundEvent(original);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance sound = event.getSound();
        if (sound == null || !sound.canPlaySound()) return;
        Sound s = sound.resolve(this);
        if (s == null) return; // unknown sound event
        if (gain(sound) <= 0.0F && !sound.m_7784_()) return;
        Played p = new Played(sound, ticks, length(s.getLocation()));
        p.samples.add(sample(sound));
        started.add(p);
        active.put(sound, p);
        MinecraftForge.EVENT_BUS.post(s.shouldStream() ? new PlayStreamingSourceEvent(sound) : new PlaySoundSourceEvent(sound));
    }

    /** playDelayed: plays it {@code delay} ticks from now. */
    public void playDelayed(SoundInstance sound, int delay) { delayed.put(sound, ticks + delay); }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        delayed.remove(sound);
        Played p = active.remove(sound);
        if (p != null) p.endTick = ticks;
    }

    public void stopAll() {
        for (SoundInstance s : new ArrayList<>(active.keySet())) m_120399_(s);
        delayed.clear();
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) { return active.containsKey(sound); }

    public List<SoundInstance> playing() { return new ArrayList<>(active.keySet()); }

    /** One client tick: tickable sounds tick, finished ones end, delayed ones start. */
    public void tick(boolean paused) {
        if (paused) return;
        ticks++;
        for (Played p : new ArrayList<>(active.values())) {
            SoundInstance s = p.sound;
            if (s instanceof TickableSoundInstance t) {
                t.m_7788_();
                if (t.m_7801_() || !s.canPlaySound()) {
                    m_120399_(s);
                    continue;
                }
            }
            if (!s.isLooping() && ticks - p.startTick >= p.lengthTicks) m_120399_(s);
            else p.samples.add(sample(s));
        }
        for (Map.Entry<SoundInstance, Long> e : new ArrayList<>(delayed.entrySet()))
            if (e.getValue() <= ticks) {
                delayed.remove(e.getKey());
                m_120367_(e.getKey());
            }
    }

    private float[] sample(SoundInstance s) { return new float[] {s.m_7769_(), s.m_7783_(), gain(s)}; }

    /** The volume heard: the sound's volume times its category slider and the master slider, at most 1. */
    public float gain(SoundInstance s) {
        float v = s.m_7769_() * (s.m_8070_() == SoundSource.MASTER ? 1.0F : options.m_92147_(s.m_8070_()));
        return Math.max(0.0F, Math.min(1.0F, v * options.m_92147_(SoundSource.MASTER)));
    }

    /** The sound of an event from its namespace's sounds.json; without such a file the event names its own sound. */
    public Sound lookup(ResourceLocation event) {
        Map<String, Sound> table = tables.computeIfAbsent(event.m_135827_(), SoundManager::loadTable);
        if (table == null) return new Sound(event, 1.0F, 1.0F, false);
        return table.get(event.m_135815_());
    }

    private static Map<String, Sound> loadTable(String namespace) {
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/sounds.json")) {
            if (in == null) return null;
            Map<String, Sound> table = new HashMap<>();
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                JsonElement first = e.getValue().getAsJsonObject().getAsJsonArray("sounds").get(0);
                JsonObject o = first.isJsonObject() ? first.getAsJsonObject() : new JsonObject();
                String name = first.isJsonObject() ? o.get("name").getAsString() : first.getAsString();
                ResourceLocation loc = name.contains(":") ? new ResourceLocation(name) : new ResourceLocation(namespace, name);
                table.put(e.getKey(), new Sound(loc, o.has("volume") ? o.get("volume").getAsFloat() : 1.0F,
                        o.has("pitch") ? o.get("pitch").getAsFloat() : 1.0F, o.has("stream") && o.get("stream").getAsBoolean()));
            }
            return table;
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    /** Length in ticks of sounds/<path>.ogg: last page's granule position over the sample rate; 0 without a file. */
    private int length(ResourceLocation sound) {
        return lengths.computeIfAbsent(sound, loc -> {
            String path = "assets/" + loc.m_135827_() + "/sounds/" + loc.m_135815_() + ".ogg";
            try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return 0;
                byte[] d = in.readAllBytes();
                int id = indexOf(d, "vorbis", 0), last = -1;
                for (int i = indexOf(d, "OggS", 0); i >= 0; i = indexOf(d, "OggS", i + 4)) last = i;
                if (id < 0 || last < 0) return 0;
                long rate = le(d, id + 11, 4), granule = le(d, last + 6, 8);
                return (int) Math.ceil(granule * 20.0 / rate);
            } catch (java.io.IOException ex) {
                return 0;
            }
        });
    }

    private static int indexOf(byte[] d, String s, int from) {
        byte[] p = s.getBytes(StandardCharsets.US_ASCII);
        outer:
        for (int i = from; i <= d.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (d[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static long le(byte[] d, int at, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (d[at + i] & 0xFF);
        return v;
    }
}
