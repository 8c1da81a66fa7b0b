// Stand-in for the host: a Minecraft registry, each value held under one full id such as
// minecraft:red_wool; an id taken twice throws.
package net.minecraft.core;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registry<T> {
    private final String name;
    private final Map<String, T> byId = new LinkedHashMap<>();
    private final Map<T, String> ids = new IdentityHashMap<>();

    public Registry(String name) {
        this.name = name;
    }

    public <V extends T> V register(String id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate " + name + " id: " + id);
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /**
     * Null where the id is not registered.
     */
    public T get(String id) {
        return byId.get(id);
    }

    public String getKey(T value) {
        return ids.get(value);
    }

    public Collection<T> values() {
        return byId.values();
    }
}
