// Stand-in for the Paper API: a task for the server's tick clock.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskLater(Plugin plugin, long delay) {
        StandInServer.current.runTaskLater(this, delay);
    }
}
