// Stand-in for the Paper API: sounds are the game client's business.
package org.bukkit;

public enum Sound {
    ENTITY_ITEM_BREAK, ENTITY_PLAYER_LEVELUP
}
