// Stand-in for Forge's ModConfig: only what the mod calls, plus the loader's file handling.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModConfig {
    public enum Type {
        CLIENT, COMMON, SERVER;

        public String extension() { return name().toLowerCase(); }
    }

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("ModConfig");
    /** Every registered config (Forge's ConfigTracker). */
    public static final List<ModConfig> ALL = new ArrayList<>();

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private long seen;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = modId + "-" + type.extension() + ".toml";
    }

    public static void register(ModConfig config) { ALL.add(config); }

    public ForgeConfigSpec getSpec() { return spec; }

    public String getFileName() { return fileName; }

    /** Loads every config of this type from dir: missing or invalid values get their defaults, the file is saved. */
    public static void loadAll(Type type, Path dir) {
        for (ModConfig c : List.copyOf(ALL)) if (c.type == type) c.load(dir);
    }

    public static void unloadAll(Type type) {
        for (ModConfig c : ALL) if (c.type == type) c.spec.setConfig(null);
    }

    /** Reads again every loaded file that changed on disk since it was last read or saved; posts Reloading. */
    public static void checkReloads() {
        // Changes are found only by comparing modification times each time this is called, whereas
        // Forge reloads through NightConfig's file watcher, which runs in the background.
        for (ModConfig c : List.copyOf(ALL)) {
            CommentedFileConfig cfg = c.spec.getConfig();
            if (cfg == null) continue;
            long m = mtime(cfg.getNioPath());
            if (m == c.seen || m == c.spec.savedAt()) continue;
            c.seen = m;
            cfg.load();
            c.spec.setConfig(cfg);
            c.seen = mtime(cfg.getNioPath());
            LOGGER.info("Config file {} changed, reloaded", c.fileName);
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(c));
        }
    }

    private void load(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig cfg = CommentedFileConfig.builder(dir.resolve(fileName)).sync()
                .preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        cfg.load();
        spec.setConfig(cfg);
        seen = mtime(cfg.getNioPath());
        FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(this));
    }

    static long mtime(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return -1;
        }
    }
}
