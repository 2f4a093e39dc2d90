// Stand-in for the Paper API: the attributes the plugin changes.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_ARMOR
}
