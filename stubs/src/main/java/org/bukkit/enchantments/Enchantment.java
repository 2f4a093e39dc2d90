// Stand-in for the Paper API: the enchantments the plugin reads (DURABILITY is Unbreaking).
package org.bukkit.enchantments;

public enum Enchantment {
    DURABILITY, MENDING
}
