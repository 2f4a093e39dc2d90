// Stand-in for the Paper API: the materials the plugin and its runs use.
package org.bukkit;

public enum Material {
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS, SMITHING_TABLE, IRON_INGOT, DIAMOND, WHITE_WOOL, AIR
}
