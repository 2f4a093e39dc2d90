// Stand-in for the Paper API: what the server fires to the listeners.
package org.bukkit.event;

public abstract class Event {
}
