// Bukkit API stand-in.
package org.bukkit.permissions;

/**
 * Lacks Bukkit's getValue, so no entry can record a denied permission.
 */
public class PermissionAttachmentInfo {
    private final String permission;

    public PermissionAttachmentInfo(String permission) {
        this.permission = permission;
    }

    public String getPermission() { return permission; }
}
