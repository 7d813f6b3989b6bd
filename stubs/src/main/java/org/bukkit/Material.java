// Bukkit API stand-in: blocks first, then items.
package org.bukkit;

public enum Material {
    AIR, STONE, CHEST, HOPPER, BARRIER, GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    DIAMOND_PICKAXE, DIAMOND, GOLD_INGOT, ARROW, BOOK, COMPASS, CLOCK, BREAD, APPLE;

    public boolean isBlock() { return ordinal() <= LIME_STAINED_GLASS_PANE.ordinal(); }

    public boolean isEdible() { return this == BREAD || this == APPLE; }
}
