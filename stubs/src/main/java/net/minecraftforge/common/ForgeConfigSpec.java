// Stand-in for Forge's ForgeConfigSpec: only what the mod calls, stored in a NightConfig TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final List<String[]> sectionComments;
    private CommentedFileConfig config;
    private long savedAt = -1;

    private ForgeConfigSpec(List<ConfigValue<?>> values, List<String[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public CommentedFileConfig getConfig() { return config; }

    /** Binds the spec to a loaded file (null unloads it); corrects missing/invalid values and saves. */
    public void setConfig(CommentedFileConfig cfg) {
        config = cfg;
        if (cfg == null) return;
        boolean changed = !Files.exists(cfg.getNioPath());
        for (ConfigValue<?> v : values) {
            Object raw = cfg.get(v.path);
            if (!v.valid(raw)) {
                cfg.set(v.path, v.store(v.defaultValue));
                changed = true;
            }
            if (v.comment != null) cfg.setComment(v.path, v.comment);
        }
        for (String[] c : sectionComments) cfg.setComment(Arrays.asList(c[0].split("\\.")), c[1]);
        if (changed) save();
    }

    public void save() {
        config.save();
        try {
            savedAt = Files.getLastModifiedTime(config.getNioPath()).toMillis();
        } catch (IOException e) {
            savedAt = -1;
        }
    }

    /** When the file was last written by save() (ModConfig skips reloading its own writes). */
    public long savedAt() { return savedAt; }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String[]> sectionComments = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.addAll(Arrays.asList(name.split("\\.")));
            if (comment != null) sectionComments.add(new String[] { String.join(".", path), comment });
            comment = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V v, String name, String extra) {
            v.path = new ArrayList<>(path);
            v.path.add(name);
            v.comment = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            values.add(v);
            return v;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), name, null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, min, max), name, "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(defaultValue, min, max), name, "Range: " + min + " ~ " + max);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            EnumValue<E> v = new EnumValue<>(defaultValue);
            StringBuilder allowed = new StringBuilder("Allowed Values: ");
            for (E e : v.type.getEnumConstants()) allowed.append(e.ordinal() == 0 ? "" : ", ").append(e.name());
            return add(v, name, allowed.toString());
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), List.copyOf(sectionComments));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> {
        List<String> path;
        String comment;
        ForgeConfigSpec spec;
        final T defaultValue;
        private final Predicate<Object> validator;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public T getDefault() { return defaultValue; }

        public T get() {
            if (spec == null || spec.config == null)
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            // Reads the loaded file and converts the raw value on every call, whereas Forge's
            // ConfigValue caches the converted value until the config is reloaded.
            return convert(spec.config.get(path));
        }

        public void set(T value) {
            if (spec == null || spec.config == null)
                throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.config.set(path, store(value));
        }

        public void save() { spec.save(); }

        boolean valid(Object raw) { return raw != null && validator.test(raw); }

        Object store(Object value) { return value; }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean def) { super(def, o -> o instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int def, int min, int max) {
            super(def, o -> o instanceof Number n && n.doubleValue() == n.intValue() && n.intValue() >= min && n.intValue() <= max);
        }

        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double def, double min, double max) {
            super(def, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        final Class<T> type;

        EnumValue(T def) {
            // Only an exact, case-sensitive constant name passes here, whereas Forge's
            // two-argument defineEnum also accepts a name written in any case.
            super(def, o -> Arrays.stream(def.getDeclaringClass().getEnumConstants()).anyMatch(e -> e.name().equals(String.valueOf(o))));
            this.type = def.getDeclaringClass();
        }

        @Override
        Object store(Object value) { return ((Enum<?>) value).name(); }

        @Override
        T convert(Object raw) { return Enum.valueOf(type, String.valueOf(raw)); }
    }
}
