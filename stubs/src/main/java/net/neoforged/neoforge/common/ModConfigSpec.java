// Stand-in for NeoForge's ModConfigSpec (the real NeoForge is not available here).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.IConfigSpec;

/** Config values read from a TOML file; dotted paths are nested tables. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    @Override
    public synchronized void load(Path file) {
        try {
            if (Files.notExists(file)) {
                CommentedConfig defaults = TomlFormat.newConfig(LinkedHashMap::new);
                for (ConfigValue<?> value : values) {
                    defaults.set(value.path, value.defaultValue);
                    if (value.comment != null) {
                        defaults.setComment(value.path, value.comment);
                    }
                }
                Files.createDirectories(file.toAbsolutePath().getParent());
                TomlFormat.instance().createWriter().write(defaults, file, WritingMode.REPLACE);
            }
            CommentedConfig read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
            for (ConfigValue<?> value : values) {
                // A missing or rejected value only falls back to the default in memory, while
                // NeoForge corrects the entry and writes the fixed file back.
                value.set(read.get(value.path));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        /**
         * The written comment gets no range line here, unlike NeoForge, which adds the allowed
         * range to the value's comment.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> added = value;
            added.comment = comment;
            comment = null;
            values.add(added);
            return value;
        }
    }

    /** The loaded value, or the default before loading and when the file lacks it or holds a wrong one. */
    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private String comment;
        private volatile T value;

        private ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /**
         * Before any load this gives the default, unlike NeoForge, which throws
         * IllegalStateException while the config is not loaded.
         */
        public T get() {
            T current = value;
            return current != null ? current : defaultValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The dotted path, e.g. {@code database.purge_enabled}. */
        public String getPath() {
            return path;
        }

        boolean accepts(Object raw) {
            return defaultValue.getClass().isInstance(raw);
        }

        @SuppressWarnings("unchecked")
        private void set(Object raw) {
            value = accepts(raw) ? (T) raw : null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        private IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Integer i && i >= min && i <= max;
        }
    }
}
