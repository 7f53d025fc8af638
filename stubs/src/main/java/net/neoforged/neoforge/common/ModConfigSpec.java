// Stand-in for NeoForge 21.1's ModConfigSpec (not served): boolean entries under pushed
// sections, read from the config that the host loads for it.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModConfigSpec {
    private final Map<String, BooleanValue> values;
    private volatile UnmodifiableConfig config;

    private ModConfigSpec(Map<String, BooleanValue> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** The host's side: the loaded file; an entry the file lacks keeps its default. */
    public void acceptConfig(UnmodifiableConfig config) {
        this.config = config;
    }

    /** The entries by dotted path, in definition order. */
    public Map<String, BooleanValue> getValues() {
        return values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, BooleanValue> values = new LinkedHashMap<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        /** The comment only documents the file, which this host never writes. */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> entry = new ArrayList<>(path);
            entry.add(name);
            BooleanValue value = new BooleanValue(List.copyOf(entry), defaultValue);
            values.put(String.join(".", entry), value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.values().forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class BooleanValue {
        private final List<String> path;
        private final boolean defaultValue;
        private ModConfigSpec spec;

        private BooleanValue(List<String> path, boolean defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public Boolean get() {
            UnmodifiableConfig loaded = spec.config;
            if (loaded == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return loaded.get(path) instanceof Boolean value ? value : defaultValue;
        }
    }
}
