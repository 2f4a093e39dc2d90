// Stand-in for the Paper API: the armour slots.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HEAD, CHEST, LEGS, FEET
}
