// Stand-in for NeoForge's ModConfigSpec: values start at their defaults and the host can set them by path.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Config spec stub that stores each value under its dotted push path and drops comments and
 * ranges.
 */
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    // Host side: sets a value as a config file would.
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        ((ConfigValue<Object>) this.values.get(path)).set(value);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new HashMap<>();

        public Builder push(String name) {
            this.path.add(name);
            return this;
        }

        public Builder pop() {
            this.path.remove(this.path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            return this;
        }

        /**
         * Min and max are ignored, so values set by path are never corrected, unlike NeoForge,
         * which fixes out-of-range values.
         */
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return define(name, new DoubleValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return define(name, new IntValue(defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return define(name, new BooleanValue(defaultValue));
        }

        private <V extends ConfigValue<?>> V define(String name, V value) {
            List<String> fullPath = new ArrayList<>(this.path);
            fullPath.add(name);
            this.values.put(String.join(".", fullPath), value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(this.values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private T value;

        ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        /**
         * Gives the default before any load, where NeoForge throws while the config is not yet
         * loaded.
         */
        @Override
        public T get() {
            return this.value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue) {
            super(defaultValue);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }
}
