// Stand-in for Minecraft's DimensionDataStorage: only what the mod calls.
// (each saved data is read from and written to <world>/data/<name>.dat)
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dir;

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) { // computeIfAbsent
        return (T) cache.computeIfAbsent(name, n -> {
            CompoundTag file = NbtIo.read(dir.resolve(n + ".dat"));
            return file == null ? create.get() : load.apply(file.m_128469_("data"));
        });
    }

    /** Writes the dirty saved data (the server does this when it stops). */
    public void save() {
        cache.forEach((name, d) -> {
            if (!d.m_77764_()) return;
            CompoundTag file = new CompoundTag();
            file.m_128365_("data", d.m_7176_(new CompoundTag()));
            // This stub leaves the dirty flag set after writing, whereas Minecraft clears it once
            // the file is saved.
            NbtIo.write(file, dir.resolve(name + ".dat"));
        });
    }
}
