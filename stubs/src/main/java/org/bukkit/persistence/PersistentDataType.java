// Bukkit API stand-in.
package org.bukkit.persistence;

/**
 * Unlike Bukkit's interface, BYTE converts nothing and names no primitive type.
 */
public class PersistentDataType<Z> {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>();
}
