// Stand-in for net.minecraftforge.common.ForgeConfigSpec (Forge 47): config values with defaults and ranges.
// No file is read: each value holds its default until set() is called.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Stand-in hook: a registered spec counts as loaded (with its defaults). */
    public void markLoaded() {
        loaded = true;
    }

    public List<ConfigValue<?>> getValues() {
        return Collections.unmodifiableList(values);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String name) {
            path.addAll(Arrays.asList(name.split("\\.")));
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + path);
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(path);
            p.addAll(Arrays.asList(name.split("\\.")));
            return p;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(pathOf(name), () -> defaultValue, comment));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), () -> defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), () -> defaultValue, comment, min, max));
        }


        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), () -> defaultValue, comment, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Supplier<T> defaultSupplier;
        private final String[] comment;
        private T value;

        /**
         * path is dropped, so unlike Forge there is no getPath().
         */
        ConfigValue(List<String> path, Supplier<T> defaultSupplier, String[] comment) {
            this.defaultSupplier = defaultSupplier;
            this.comment = comment;
        }

        @Override
        public T get() {
            // Gives the default until set() stores a non-null value, while Forge throws
            // IllegalStateException when the spec is not loaded.
            return value != null ? value : defaultSupplier.get();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T v) {
            value = v;
        }

        /** Writes the value to the config file; the host keeps no config files, so the set value lives in memory. */
        public void save() {
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> d, String[] comment) {
            super(path, d, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, Supplier<Integer> d, String[] comment, int min, int max) {
            super(path, d, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Integer v) {
            // An out-of-range value stores the default, so set(150) on a 0..100 range reads back
            // the default; Forge's set() does no range check.
            super.set(v < min || v > max ? getDefault() : v);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, Supplier<Double> d, String[] comment, double min, double max) {
            super(path, d, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Double v) {
            super.set(v < min || v > max ? getDefault() : v);
        }
    }
}
