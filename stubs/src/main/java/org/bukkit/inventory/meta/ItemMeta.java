// Bukkit API stand-in.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * A concrete class here, whereas in Bukkit ItemMeta is an interface. It also lacks getLore.
 */
public class ItemMeta implements Serializable {
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();
    private String displayName;
    private List<String> lore;

    public boolean hasDisplayName() { return displayName != null; }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public PersistentDataContainer getPersistentDataContainer() { return persistentDataContainer; }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName)
                && Objects.equals(lore, meta.lore) && persistentDataContainer.equals(meta.persistentDataContainer);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore); }

    @Override
    public String toString() { return "\"" + displayName + "\"" + (lore == null ? "" : " " + lore); }
}
