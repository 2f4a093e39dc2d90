// Stand-in for the Paper API: particles are the game client's business.
package org.bukkit;

public enum Particle {
    ENCHANTMENT_TABLE
}
