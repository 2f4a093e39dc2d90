// Stand-in for the Paper API: a player drops an item into the world.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDropItemEvent extends Event {
    private final Item drop;

    public PlayerDropItemEvent(Player player, Item drop) {
        this.drop = drop;
    }

    public Item getItemDrop() {
        return drop;
    }
}
