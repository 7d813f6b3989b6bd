// Bukkit API stand-in.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer implements Serializable {
    private final Map<String, Object> values = new HashMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        values.put(key.toString(), value);
    }

    /**
     * The type is ignored here; Bukkit also requires the stored type to match.
     */
    public <Z> boolean has(NamespacedKey key, PersistentDataType<Z> type) {
        return values.containsKey(key.toString());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer container && values.equals(container.values);
    }

    @Override
    public int hashCode() { return values.hashCode(); }
}
