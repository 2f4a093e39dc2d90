// Stand-in for the Paper API: a thing in a world; it enters its world when it is made.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    private final Location location;
    private boolean dead;

    public Entity(Location location) {
        this.location = location;
        location.getWorld().getEntities().add(this);
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        location.getWorld().getEntities().remove(this);
    }
}
